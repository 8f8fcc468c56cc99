/*
 * Keeps a name-indexed, sorted doubly linked list of MenuNode entries for one InputWindow, and a
 * background thread that re-downloads an image. loadEntries and add insert nodes, loadList and
 * remove unlink them, and the set* methods change node flags and repaint the View. Moderators get
 * a join notice only after parseEntry handles the reply to the request that loadEntries sends.
 * head, tail, entries and pinnedCount must stay consistent, so every structural change goes
 * through the synchronized add, remove and reset.
 */
package app.ui;

import app.sprite.StringUtils;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

class EntryCache
    implements Runnable
{

    AccountHost applet;
    InputWindow host;
    View view;
    /**
     * Lowest end of the list: it has no below neighbour, and walking above leads toward tail.
     */
    MenuNode head;
    MenuNode tail;
    /**
     * Maps each label to its node, so find, setMarked and the others look a node up without
     * walking the list.
     */
    Hashtable entries;
    MenuNode selected;
    /**
     * Names whose join notice waits for a reply that parseEntry handles.
     */
    Vector pending;
    static final String joinNotice = (new StringBuffer())
        .append("")
        .append('\1')
        .append('\t')
        .append(decode(""))
        .toString();
    static final String leaveNotice = (new StringBuffer())
        .append("")
        .append('\1')
        .append('\t')
        .append(decode(""))
        .toString();
    int tick;
    Thread thread;
    int interval;
    String url;
    Image image;
    boolean loading;
    int cooldown;
    /**
     * Above this many entries, join and leave notices are shown only to users at MODERATOR level
     * or higher.
     */
    static final int MAX_SIZE = 300;
    /**
     * Count of pinned nodes, kept in step by add, remove and setState, and returned by count(true)
     * without walking the list.
     */
    int pinnedCount;

    public void decayCooldown()
    {
        // Counts down to -1 and then stops, so after startCooldown it takes 1801 calls before join
        // notices come back.
        if(cooldown >= 0)
            cooldown--;
    }

    int firstShownKey()
    {
        return view != null ? view.firstKey : 0;
    }

    /**
     * Clearing thread makes a running run loop exit at its next check, because it no longer owns
     * the field.
     */
    synchronized void reset()
    {
        tail = null;
        head = null;
        selected = null;
        thread = null;
        image = null;
        pinnedCount = 0;
        pending.removeAllElements();
        entries.clear();
        repaintAll();
    }

    public EntryCache(AccountHost applet, InputWindow host)
    {
        tick = 0;
        interval = 30000;
        loading = false;
        cooldown = -1;
        pinnedCount = 0;
        entries = new Hashtable();
        this.host = host;
        this.applet = applet;
        pending = new Vector();
    }

    void notifyChanged()
    {
        if(view != null)
            view.repaint();
    }

    boolean isHeld(String name)
    {
        MenuNode node = find(name);
        return node != null ? node.highlighted : false;
    }

    synchronized void setState(String name, boolean pinned, boolean expandable)
    {
        MenuNode node = find(name);
        if(node == null)
            return;
        if(node.pinned != pinned)
        {
            node.pinned = pinned;
            // Adjusted only when the flag really changes, so repeated calls with the same value
            // never drift pinnedCount.
            pinnedCount += !pinned ? -1 : 1;
        }
        if(node.expandable != expandable)
        {
            node.expandable = expandable;
            // The window found for this name is refreshed; without a window, the sidebar name list
            // is updated when the node becomes expandable.
            InputWindow database = applet.findWindow(name, -1, 1);
            if(database != null)
                database.update();
            if((database == null || ImageLoader.byPass) && expandable)
                applet.sidebar.nameList.update(name);
        }
        // The sidebar actions follow the selected node only, and are enabled just when it is
        // pinned and not expandable.
        if(view != null && selected != null && selected.label.equals(name))
            applet.sidebar.setActionsEnabled(pinned && !expandable);
        notifyChanged();
    }

    /**
     * Counts steps from first(pinnedOnly) to target; the result is 0 both when target comes first
     * and when it is absent.
     */
    int positionOf(MenuNode target, boolean pinnedOnly)
    {
        int i = 0;
        MenuNode node = first(pinnedOnly);
        if(pinnedOnly)
        {
            for(; node != null && node != target; i++)
                node = node.findNeighbor(true);
        } else
        {
            for(; node != null && node != target; i++)
                node = node.above;
        }
        return node != null ? i : 0;
    }

    void setMarked(String name, boolean bold)
    {
        MenuNode node = (MenuNode)entries.get(name);
        if(node != null && node.bold != bold)
        {
            node.bold = bold;
            notifyChanged();
        }
    }

    MenuNode find(String name)
    {
        return (MenuNode)entries.get(name);
    }

    // Returns the last pinned node when pinnedOnly is set, otherwise the last node of the list.
    MenuNode last(boolean pinnedOnly)
    {
        MenuNode node = head;
        MenuNode last = null;
        if(pinnedOnly)
        {
            for(; node != null; node = node.above)
                if(node.pinned)
                    last = node;

            return last;
        }
        while(node.above != null)
            node = node.above;
        return node;
    }

    void startCooldown()
    {
        // While cooldown is 0 or more, loadEntries shows no join notices.
        cooldown = 1800;
    }

    void setLevel(String name, int iconIndex)
    {
        MenuNode node = (MenuNode)entries.get(name);
        // A flagged node accepts only index 0, and any other node only an index below the tileset
        // length; for example, a flagged node asked for index 2 is left unchanged.
        if(node != null && node.iconIndex != iconIndex && (node.flagged && iconIndex == 0 || !node.flagged && iconIndex < ImageLoader.tileset.length))
        {
            node.iconIndex = iconIndex;
            notifyChanged();
        }
    }

    void setRank(String name, int kind)
    {
        MenuNode node = (MenuNode)entries.get(name);
        if(node != null)
        {
            node.kind = kind;
            notifyChanged();
        }
        // The host status follows this user's own rank even when no node exists for the name.
        if(name.equals(applet.userName))
            host.setStatus(kind);
    }

    int getRank(String name)
    {
        MenuNode node = (MenuNode)entries.get(name);
        return node != null ? node.kind : -1;
    }

    // Removes every NUL-terminated name of the list.
    void loadList(String list, boolean notify)
    {
        boolean enabled = ImageLoader.byPass;
        int pos = 0;
        int shift = 0;
        int firstKey = firstShownKey();
        while(pos < list.length())
        {
            int end = list.indexOf(0, pos);
            MenuNode node;
            if(list.charAt(pos) == '\1')
            {
                // For a name written with a leading \1, the node is looked up without that marker.
                node = remove(list.substring(pos + 1, end), notify);
                if(enabled)
                    node = remove(list.substring(pos, end), notify);
            } else
            {
                node = remove(list.substring(pos, end), notify);
            }
            // Each removed node that sorted before the first shown key lowers shift by one, so the
            // view can keep showing the same rows.
            if(node != null && node.sortKey < firstKey)
                shift--;
            pos = end + 1;
        }

        notifyView(shift);
    }

    synchronized MenuNode remove(String name, boolean notify)
    {
        if(name == null || name.length() == 0)
            return null;
        MenuNode node = find(name);
        if(node != null)
        {
            if(node == tail)
                tail = node.below;
            if(node.below != null)
            {
                node.below.above = node.above;
                if(node.above != null)
                    node.above.below = node.below;
            } else
            {
                head = node.above;
                if(head != null)
                    head.below = null;
            }
            node.above = null;
            node.below = null;
            entries.remove(name);
            // Leave notices appear only with notify set, with the list under MAX_SIZE or a
            // moderator host, and with host.state at -1; moderators also see the stored prefix.
            if(notify & (entries.size() < MAX_SIZE | host.accessLevel >= InputWindow.MODERATOR) & host.state == -1)
                if(host.accessLevel >= InputWindow.MODERATOR && node.prefix != null && node.prefix.length() > 0)
                    host.showLine(null, (new StringBuffer()).append(leaveNotice).append(name).append(decode("")).append(node.prefix).toString());
                else
                    host.showLine(null, (new StringBuffer()).append(leaveNotice).append(name).toString());
            // The node is dropped from selected and pinnedCount before node.clear(), so neither
            // keeps pointing at or counting a detached node.
            if(node.equals(selected))
                selected = null;
            if(node.pinned)
                pinnedCount--;
            node.clear();
        }
        return node;
    }

    /**
     * Expects a name, a NUL, a prefix, a NUL, then a 4-character packed seconds count; the loop
     * body runs at most once because each path returns.
     */
    void parseEntry(String data)
    {
        int i = data.indexOf('\0');
        for(int j = data.indexOf('\0', i + 1); j >= 0 & i >= 0;)
        {
            String name = StringUtils.decodeUtf8(data.substring(0, i));
            String prefix = data.substring(i + 1, j);
            MenuNode node = (MenuNode)entries.get(name);
            // A pending name is a reply to loadEntries' request, so the prefix is stored once and
            // the deferred join notice is shown.
            if(pending.contains(name))
            {
                pending.removeElement(name);
                if(node != null && (node.prefix == null || node.prefix.length() == 0))
                {
                    node.prefix = prefix;
                    host.showLine(null, (new StringBuffer()).append(joinNotice).append(name).append(decode("")).append(node.prefix).toString());
                }
                if(!ImageLoader.byPass)
                    return;
            }
            // Split into hours, minutes and seconds: 3725 gives 1, 2 and 5.
            int seconds = StringUtils.unpackInt(data, j + 1, 4);
            String info = (new StringBuffer())
                .append(name)
                .append(decode(""))
                .append(prefix)
                .append(decode(""))
                .append(seconds / 3600)
                .append(decode(""))
                .append(seconds % 3600 / 60)
                .append(decode(""))
                .append(seconds % 60)
                .append(decode(""))
                .toString();
            if(name.equals(applet.userName) && host.accessLevel >= InputWindow.MODERATOR)
                info = (new StringBuffer()).append(info).append(decode("")).append(applet.userAddress).append(decode("")).toString();
            // kind indexes STATUS_LABELS directly.
            if(node != null)
                info = (new StringBuffer()).append(info).append(decode("")).append(MenuNode.STATUS_LABELS[node.kind]).toString();
            applet.showInfo(info, false);
            return;
        }

    }

    /**
     * With pinnedOnly set, walks above from head to the first pinned node, or null if none is
     * pinned.
     */
    MenuNode first(boolean pinnedOnly)
    {
        if(!pinnedOnly)
            return head;
        MenuNode node;
        for(node = head; node != null && !node.pinned; node = node.above);
        return node;
    }

    MenuNode add(String name, int iconIndex, int kind)
    {
        return add(name, iconIndex, kind, false, false, false, false, true);
    }

    synchronized MenuNode add(String name, int iconIndex, int kind, boolean bold, boolean escaped, boolean colored, boolean pinned, 
            boolean expandable)
    {
        boolean enabled = ImageLoader.byPass;
        MenuNode existing;
        // Names are unique: an existing node is returned unchanged, and none of its flags are
        // updated.
        if((existing = find(name)) != null)
            return existing;
        MenuNode node = new MenuNode(name, iconIndex, kind, bold, escaped, colored, pinned, expandable);
        if(pinned)
            pinnedCount++;
        // The user's own node sets the host status and is marked when it is created.
        if(name.equals(applet.userName))
        {
            host.setStatus(kind);
            node.marked = true;
        }
        if(head == null)
        {
            tail = node;
            head = node;
            if(enabled ^ true)
            {
                entries.put(name, node);
                return node;
            }
        }
        // Very large lists start the search at the tail.
        MenuNode cursor;
        // Below 3000 entries, or for kind 3 and above, the walk normally begins at head; otherwise
        // it begins at tail.
        if(entries.size() < 3000 || node.kind >= 3)
        {
            cursor = head;
            if(enabled)
                cursor = tail;
        } else
        {
            cursor = tail;
        }
        // Moves above while the new node sorts after the cursor; equal sort keys are ordered by
        // StringUtils.compareKeys on the labels.
        while(node.sortKey >= cursor.sortKey && (node.sortKey != cursor.sortKey || StringUtils.compareKeys(cursor.label, name) > 0))
        {
            // Reaching the top end makes the new node the new tail.
            if(cursor.above == null)
            {
                cursor.above = node;
                node.below = cursor;
                entries.put(name, node);
                tail = node;
                return node;
            }
            cursor = cursor.above;
            if(enabled)
                break;
        }

        // The new node goes just below the cursor, and becomes head when the cursor was head.
        node.above = cursor;
        node.below = cursor.below;
        if(cursor.below != null)
        {
            cursor.below.above = node;
            if(enabled)
                head = node;
        } else
        {
            head = node;
        }
        cursor.below = node;
        entries.put(name, node);
        return node;
    }

    void repaintAll()
    {
        if(view != null)
            view.rebuild();
    }

    void notifyView(int shift)
    {
        if(view != null)
            view.shiftBy(shift);
    }

    public void run()
    {
        boolean enabled = ImageLoader.byPass;
        // firstLoad is fixed when the thread starts, so a thread started with no image calls
        // imageUpdated after every download.
        boolean firstLoad = image != null ? false : true;
        // Stops when the host state becomes -1 or 2, or when stop or reset takes thread from this
        // thread.
        while(host.state != -1 && host.state != 2 && thread == Thread.currentThread())
        {
            l2:
            {
                // With an expiry time set, that value is appended to the URL; otherwise the
                // current time and user name are.
                if(applet.mainApplet.expiresTime > 0L)
                {
                    image = applet.mainApplet.downloadImage((new StringBuffer()).append(url).append("").append(applet.mainApplet.expiresTime).toString(), true, true);
                    if(!enabled)
                        break l2;
                }
                image = applet.mainApplet.downloadImage((new StringBuffer()).append(url).append("").append(System.currentTimeMillis()).append(applet.userName).toString(), true, true);
            }
            if(firstLoad)
                applet.imageUpdated();
            notifyChanged();
            try
            {
                // stop interrupts this sleep, and the exception is swallowed so the loop re-checks
                // its condition at once.
                Thread.sleep(interval);
            }
            catch(Exception exception) { }
        }
        // Only the thread that still owns the field clears it, so a newer thread started later
        // keeps its state.
        if(thread == Thread.currentThread())
        {
            thread = null;
            image = null;
        }
    }

    int count(boolean pinnedOnly)
    {
        return !pinnedOnly ? entries.size() : pinnedCount;
    }

    int size()
    {
        return entries.size();
    }

    // Each entry is a flag byte, a mode byte and a NUL-terminated name.
    void loadEntries(String data, boolean notify, boolean escaped)
    {
        boolean enabled = ImageLoader.byPass;
        System.currentTimeMillis();
        int added = 0;
        int firstKey = firstShownKey();
        int pos = 0;
        // loading is set only for payloads longer than 30 characters and is cleared again after
        // the loop.
        if(data.length() > 30)
            loading = true;
        notifyChanged();
        // Each pass needs at least the two header bytes and one name character, and a missing NUL
        // ends parsing.
        while(pos < data.length() - 3)
        {
            int end = data.indexOf(0, pos + 2);
            if(end < 0)
                break;
            String name;
            // A \1 before a name is skipped and sets escaped for that entry and every later one in
            // this payload.
            if(escaped || data.charAt(pos + 2) != '\1')
            {
                name = StringUtils.decodeUtf8(data.substring(pos + 2, end));
            } else
            {
                name = StringUtils.decodeUtf8(data.substring(pos + 3, end));
                escaped = true;
            }
            // Entries are kept only when the name span is 1 to 17 characters; others are skipped.
            if(end > pos + 2 && end < pos + 20)
            {
                // Low six bits give the icon index, 0x80 bold and 0x40 colored; for example, 0xC5
                // gives icon 5, bold and colored.
                int flags = data.charAt(pos) & 0xff;
                int iconIndex = flags & 0x3f;
                int bold = flags & 0x80;
                int colored = flags & 0x40;
                char mode = data.charAt(pos + 1);
                // The low nibble of the mode is the kind and 0x20 marks it expandable; 0x10 pins
                // it only when it is not expandable, so 0x13 is kind 3 and pinned.
                boolean expandable = (mode & 0x20) != 0;
                MenuNode node = add(name, iconIndex, mode & 0xf, bold != 0, escaped, colored == 64, !expandable & (mode & 0x10) != 0, expandable);
                if(notify & (entries.size() < MAX_SIZE | host.accessLevel >= InputWindow.MODERATOR) && cooldown < 0 && host.state == -1)
                    if(host.accessLevel >= InputWindow.MODERATOR && host.accessLevel < 5)
                    {
                        pending.addElement(name);
                        node.prefix = null;
                        host.connection.sendMessage('\006', (new StringBuffer()).append(StringUtils.encodeUtf8(name)).append('\0').toString());
                    } else
                    {
                        host.showLine(null, (new StringBuffer()).append(joinNotice).append(name).toString());
                    }
                // Counts new nodes sorting before the first shown key, so notifyView shifts the
                // view by that many rows.
                if(node.sortKey < firstKey)
                    added++;
                if(!enabled)
                {
                    pos = end + 1;
                    continue;
                }
            }
            pos = end + 1;
        }

        loading = false;
        notifyView(added);
    }

    /**
     * Steps index times from first(pinnedOnly); returns null when the list is shorter.
     */
    MenuNode nodeAt(int index, boolean pinnedOnly)
    {
        int i = 0;
        MenuNode node = first(pinnedOnly);
        if(pinnedOnly)
        {
            while(i++ < index && node != null)
                node = node.findNeighbor(true);
            return node;
        }
        while(i++ < index && node != null)
            node = node.above;

        return node;
    }

    void start()
    {
        if(thread != null)
            return;
        image = null;
        if(applet.mainApplet.getParameter(decode("")) != null)
            interval = Integer.parseInt(applet.mainApplet.getParameter(decode("")))*1000;
        url = applet.mainApplet.getParameter(decode(""));
        // The download thread starts only when a non-empty URL parameter is present.
        if(url != null && url.length() > 0)
        {
            thread = new Thread(this, decode(""));
            thread.start();
        }
    }

    void stop()
    {
        if(thread != null)
            try
            {
                thread.interrupt();
            }
            catch(Exception exception) { }
        thread = null;
        image = null;
        // Called after image is cleared, so listeners see that there is no image.
        applet.imageUpdated();
    }

    public void sendTo(String text)
    {
        if(selected == null)
        {
            return;
        } else
        {
            // Points the host at the selected label before sending; with nothing selected, the
            // text is dropped.
            host.target = selected.label;
            host.sendMessage(text);
            return;
        }
    }

    /**
     * XORs each character with one of five constants picked by its index mod 5, so a second call
     * restores the input.
     */
    private static String decode(String text) 
    {
        char ca[] = text.toCharArray();
        int i = ca.length;
        for(int key = 0; key < i; key++) 
            ca[key] ^=
                ((key % 5) != 0 ? ((key % 5) != 1 ? ((key % 5) != 2 ? (
                ((key % 5) != 3) ? 109 : 88) : 79) : 23) : 61);

        return new String(ca);
    }

}

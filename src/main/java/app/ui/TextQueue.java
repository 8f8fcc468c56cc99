/*
 * Holds a label, a size, a limit and a ready flag that starts false, with a Vector of text lines
 * that add appends in order.
 */
package app.ui;

import java.util.Vector;

class TextQueue
{
    String label;
    int size;
    boolean ready;
    Vector items;
    int limit;
    public static final String[] LABELS = {
        decode(""),
        decode(""),
        decode("") };
    public static final String NAME = "";

    public TextQueue(String label, int size, int limit) {
        ready = false;
        this.label = label;
        this.size = size;
        this.limit = limit;
        items = new Vector();
    }

    void add(String text) {
        items.addElement(text);
    }

    /**
     * XORs each character with one of five constants picked by its index mod 5; applying it twice
     * gives back the input.
     */
    private static String decode(String text) 
    {
        char ca[] = text.toCharArray();
        int i = ca.length;
        for(int key = 0; key < i; key++) 
            ca[key] ^=
                ((key % 5) != 0 ? ((key % 5) != 1 ? ((key % 5) != 2 ? (
                ((key % 5) != 3) ? 85 : 123) : 79) : 21) : 119);

        return new String(ca);
    }

}

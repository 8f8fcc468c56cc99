package app.scoreboard;

import app.sprite.BufferedPanel;
import app.sprite.ImageButton;
import app.sprite.ImageLabel;
import app.sprite.Message;
import app.sprite.PositionedToggleButton;
import app.sprite.Selection;
import app.sprite.StringUtils;
import app.sprite.UnderlinedLabel;
import app.sprite.WidgetBase;
import app.ui.ImageLoader;
import app.cache.SocketConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import unnamed.INTChat;

public class ScoreboardPanel extends BufferedPanel implements AdjustmentListener,Runnable{
	SocketConnection channel;
	INTChat chat;
	UnderlinedLabel titleLabel,statusLabel;
	static final  String messages[] = { decodeText(""),decodeText(""),decodeText(""),decodeText("") };
	static final String msgDescriptions[] = { decodeText(""),decodeText(""),decodeText(""),decodeText(""),decodeText(""),decodeText("") };
	static final String ERR = "";
	static final String other[]={ decodeText("")};
	final int mPlay=0;
	final int mCount=1;
	final int mWait=2;
	final int mWeb=3;
	int mode=mWait;
	int rank=1;
	int hoverIndex=-1;
	ImageLabel imagePanel;
	TextArea infoArea;
	ImageButton lbuttons[];
	UnderlinedLabel ltitles[];
	BufferedPanel detailContainer;
	UnderlinedLabel detailLabel;
	ImageButton contestButton;
	Selection bgroup;
	PositionedToggleButton radio1,radio2,radio3;
	Scrollbar scount,shor;
	int slistHeight=180;
	Counter allItems[];
	int itemCount;
	static final int MAX_ITEMS=62;
	static final int ROW_H=18;
	static final int MARGIN=6;
	int highlightRank=-1;
	int gameStatus=0;
	int selectedIndex=-1;
	boolean counting=false;
	int counter=-1;
	Thread ticker;
	Color palette[]={new Color(0xB2,0,0),
		new Color(0x62,0x88,0xD1),
		new Color(0xFF,0xFF,0xF3),
		new Color(0xE3,0x32,0x15),
		new Color(0x62,0x88,0xD1),
		new Color(0x51,0,0),
		new Color(0xFF,0xFF,0xF3),
		new Color(0xC9,0x69,0x59),
		new Color(0xFF,0x4D,0x30)
		};
	
	public String buildInfo(String msg) {
		int uid=StringUtils.unpackInt(msg,1,4);
		int entryType=msg.charAt(0);
		String r=""+'\u0001'+'\t';
		int idx=-1;
		if(uid>0){
			idx=indexOfId(uid);
		}
		if(idx>=0){
			r+=allItems[idx].text;
		}else{
			r+=StringUtils.decodeUtf8(msg.substring(5, msg.length()-1));
		}
		r+=decodeText("")+Message.BOLD_ON+(char)(entryType+65);
		return r;
	}

	String applyUpdate(String message){
		int off;
		int len;
		if(GameState.formOpen){
			gameStatus=mWeb;
		}
		selectedIndex=-1;
		hoverIndex=-1;
		mode=message.charAt(1);
		rank=message.charAt(2);
		detailContainer.setVisible(false);
		applyColors(mode==gameStatus);
		message.charAt(3);
		message.charAt(4);
		off=5;
		len=StringUtils.unpackInt(message,off,2);
		off+=2;
		infoArea.setText(StringUtils.decodeUtf8(message.substring(off,off+len)));
		off+=len;
		off++;
		len=StringUtils.unpackInt(message,off,2);
		off+=2;
		Image img=null;
		if(len>0){
			img=ImageLoader.loadImage(message.substring(off,off+len),true);
		}
		imagePanel.setImage(img);
		off+=len;
		off++;
		int n=message.charAt(off);
		off++;
		boolean ena=(mode==gameStatus);
		for(int i=0;i<n;i++){
			len=StringUtils.unpackInt(message,off,2);
			off+=2;
			ltitles[i].setText(StringUtils.decodeUtf8(message.substring(off,off+len)));
			off+=len;
			off++;
			lbuttons[i].setVisible(len>0);
			lbuttons[i].setEnabled(ena);
		}
		counting=true;
		counter=20;
		repaint();
		if(mode==mCount){
			stopTimer();
			ticker=new Thread(this);
			ticker.start();
			if(ena&&channel!=null){
				channel.sendMessage('_',StringUtils.packIntToString(rank,4));
				channel.sendMessage('^',"");
			}
		}
		return ""+'\u0001'+'\u000b'+Message.BOLD_ON+decodeText("");
	}

	public void adjustmentValueChanged(AdjustmentEvent e){
		repaint(0,height-slistHeight,width,slistHeight);
	}

	public ScoreboardPanel(String title,INTChat c,SocketConnection cc){
		this.channel=cc;
		this.chat=c;
		allItems=new Counter[MAX_ITEMS];
		itemCount=0;
		buildLayout();
		titleLabel.setText(decodeText(""));
	 applyTheme();
	}

	String nameOf(int rank){
		int idx=indexOfId(rank);
		if(idx>=0){
			return allItems[idx].text;
		}
		return null;
	}

	public void paint(Graphics g){
		FontMetrics fm;
		if(gameStatus==mode){
			g.setColor(palette[0]);
		}else{
			g.setColor(palette[1]);
		}
		g.fillRect(0,0,width,16);
		g.setFont(StringUtils.getFont(0,1,0));
		g.setColor(palette[2]);
		if(gameStatus==mode){
			g.drawString(messages[messages.length-1],5,12);
		}else{
			g.drawString(messages[mode],5,12);
		}
		g.setFont(StringUtils.getFont(0,0,0));
		g.drawString(decodeText("")+rank,width-40,12);
		g.setColor(Color.black);
		g.drawLine(0,0,width,0);
		g.drawLine(0,16,width,16);
		if(gameStatus==mode){
			if(hoverIndex>=0||selectedIndex>=0||(counting&&counter<0)){
				g.setColor(palette[7]);
			}else{
				g.setColor(palette[3]);
			}
		}else
			g.setColor(palette[4]);

		g.fillRect(0,17,width,188);

		g.setColor(Color.black);
		g.drawLine(2,100,width-4,100);
		g.setFont(StringUtils.getFont(0,1,0));
		g.setColor(Color.white);
		fm=g.getFontMetrics();
		if(counting){
			if(hoverIndex>=0){
				g.drawString(msgDescriptions[4]+msgDescriptions[1]+(char)(hoverIndex+65),(width-fm.stringWidth(msgDescriptions[4]+msgDescriptions[1]+(char)(hoverIndex+65)))/2,96);
			}else if(selectedIndex>=0){
				g.drawString(msgDescriptions[2]+(char)(selectedIndex+65),(width-fm.stringWidth(msgDescriptions[2]+(char)(selectedIndex+65)))/2,96);
			}else if(mode==mPlay){
				int i=GameState.formOpen?5:0;
				g.drawString(msgDescriptions[i],(width-fm.stringWidth(msgDescriptions[i]))/2,96);
			}else if(mode==mCount){
				if(counter>=0){
					g.drawString(msgDescriptions[3]+counter+decodeText(""),(width-fm.stringWidth(msgDescriptions[3])-60)/2,96);
				}else{
					g.drawString(msgDescriptions[4],(width-fm.stringWidth(msgDescriptions[4]))/2,96);
				}
			}
		}
		if(selectedIndex>=0){
			g.setColor(palette[0]);
			Rectangle item=ltitles[selectedIndex].getBounds();
			g.fillRect(item.x,item.y,item.width,item.height);
		}

		g.setColor(ImageLoader.palette[21]);
		g.drawLine(0,205,width,205);
		drawList(g);
		super.paint(g);
	}

	String buildMessage(String sevent){
		String result=Message.BOLD_ON;
		result+=""+'\u0001'+'\t'+decodeText("");
		result+=decodeText("")+(int)sevent.charAt(2);
		result+=sevent.charAt(1)==0?decodeText(""):decodeText("");
		result+=Message.BOLD_OFF;
		result+=decodeText("")+sevent.charAt(5)+"\n";
		byte idx=(byte)sevent.charAt(4);
		byte w=(byte)sevent.charAt(6);
		byte l=(byte)sevent.charAt(7);
		if(w==0&&l==0){
			result+=decodeText("");
			return result;
		}
		if(idx==0){
			result+=decodeText("");
			return result;
		}
		if(sevent.charAt(1)==1){
			if(w>0){
				result+=ChatWindow.payTable[idx][0]+decodeText("")+(w==1?decodeText(""):decodeText(""));
			}else{
				result+=decodeText("");
			}
			for(int i=0;i<w;i++){
				result+=nameOf(StringUtils.unpackInt(sevent,8+4*i,4));
				if(i<w-1)result+=decodeText("");
			}
			if(l>0){
				result+="\n"+ChatWindow.payTable[idx][1]+decodeText("")+(l==1?decodeText(""):decodeText(""));
			}
			for(int i=0;i<l;i++){
				result+=nameOf(StringUtils.unpackInt(sevent,8+4*(i+w),4));
				if(i<l-1)result+=decodeText("");
			}
			return result;
		}
		if(sevent.charAt(1)==0){
			String otherStrings[];
			otherStrings=StringUtils.splitString(StringUtils.decodeUtf8(sevent.substring(8)),(char)0);
			if(other.length==1){
				result+=Message.BOLD_ON;
				if(w>0)result+=otherStrings[0];
				for(int i=1;i<w;i++){
					result+=decodeText("")+otherStrings[i];
				}
				result+=Message.BOLD_OFF;
				result+=decodeText("")+(w==1?"":decodeText(""));
				result+=other[0];
				result+="\n";
				return result;
			} else {
				for(int i=0;i<w;i++){
					result+=Message.BOLD_ON;
					result+=otherStrings[i]+Message.BOLD_OFF;
					if(i<other.length){
						result+=decodeText("")+other[i]+"\n";
					}else if(i<w-1)result+=decodeText("");
				}
				return result;
			}
		}
		return result;
	}

	String formatPrompt(int newMode,int newRank,int mode2,int n){
		String result=""+'\u0001'+'\u000b'+Message.BOLD_ON+decodeText("")+newRank+decodeText("");
		if(GameState.formOpen){
			gameStatus=mWeb;
		}
		stopTimer();
		hoverIndex=-1;
		selectedIndex=-1;
		counting=false;
		mode=newMode;
		applyColors(mode==gameStatus);
		for(int i=0;i<ltitles.length;i++){
			ltitles[i].setText(null);
			lbuttons[i].setEnabled(false);
		}
		infoArea.setText("");
		imagePanel.setImage(null);
		detailLabel.setText(decodeText("")+6+decodeText(""),true);
		detailContainer.setVisible(true);
		repaint();
		result+=mode==mPlay?decodeText(""):decodeText("");
		if(mode==gameStatus){
			result+=decodeText("");
		}
		result+="\n";
		result+=decodeText("");
		if(mode==mPlay){
			if(mode2==1){
				result+=decodeText("");
			}else if(mode2<5){
				result+=decodeText("")+mode2+decodeText("");
			}else{
				result+=decodeText("")+mode2+decodeText("");
			}
		}else{
			result+=ChatWindow.payTable[n][0]+decodeText("");
			result+=ChatWindow.payTable[n][1]+decodeText("");
			result+=decodeText("");
		}
		// countdown thread for the detail label
		new Thread(this).start();
		rank=newRank;
		return result;
	}

	public void reset(){
		channel=null;
		chat=null;
		super.reset();
	}

	public int indexOfName(String name){
		for(int i=0;i<itemCount;i++){
			if(allItems[i].text.equalsIgnoreCase(name))return allItems[i].rank;
		}
		return -1;
	}

	void chooseAnswer(int n){
		for(int i=0;i<4;i++){
			lbuttons[i].setEnabled(false);
			lbuttons[i].setImages(ImageLoader.answerButtonIcons[3],ImageLoader.answerButtonIcons[3],ImageLoader.answerButtonIcons[3]);
		}
		if(n>=0){
			lbuttons[n].setImages(ImageLoader.answerButtonIcons[2],ImageLoader.answerButtonIcons[2],ImageLoader.answerButtonIcons[2]);
			ltitles[n].setTextColor(Color.white);
		}
		selectedIndex=n;
		if(channel!=null)channel.sendMessage('X',StringUtils.intToString(1)+(n>=0?(char)n:(char)255));
		if(n>=0){
			chat.showInfoText(decodeText("")+(char)(selectedIndex+65));
		}else
			chat.showInfoText(decodeText(""));
		repaint();
	}

	public void loadEntries(String msg){
		itemCount=0;
		hoverIndex=-1;
		selectedIndex=-1;
		for(int i=0;i<msg.length()-55;i+=56){
			int idx=msg.indexOf(0,i);
			int rnk=StringUtils.unpackInt(msg,i+48,4);
			int score=StringUtils.unpackInt(msg,i+52,4);
			addEntry(StringUtils.decodeUtf8(msg.substring(i,idx)),rnk,score);
		}
	}

	void addPoints(int idx,int delta,boolean showMsg){
		Counter item=allItems[idx];
		item.accumulate(delta);
		int dir=delta>=0?-1:1;
		int i;
		// move the entry towards its place in the list (highest total first)
		for(i=idx;i+dir>=0&&i+dir<itemCount;i+=dir){
			if(delta>=0){
				if(allItems[i+dir].total>item.total||allItems[i+dir].total==item.total&&allItems[i+dir].rank<item.rank)break;
			}else{
				if(!(allItems[i+dir].total>=item.total&&(allItems[i+dir].total!=item.total||allItems[i+dir].rank<=item.rank)))break;
			}
			allItems[i]=allItems[i+dir];
		}
		allItems[i]=item;
		if(isUnsorted()){
			sortEntries();
		}
		if(showMsg&&highlightRank>0&&item.rank==highlightRank){
			chat.showInfoText(decodeText("")+(delta>0?"":decodeText(""))+decodeText("")+delta+decodeText("")+(item.total)+decodeText(""));
		}
		repaint();
	}

	public void buttonClicked(Component source){
		if(source==contestButton){
			chat.openHelp(decodeText(""));
			return;
		}
		for(int i=0;i<4;i++){
			if(source==lbuttons[i]){
				chooseAnswer(i);
				break;
			}
		}
	}

	// a click on one of its buttons (WidgetBase tells its parent)
	public void registerChild(Component c){
		buttonClicked(c);
	}

	public void applyTheme(){
		setBackground(ImageLoader.palette[0]);
		infoArea.setBackground(ImageLoader.palette[0]);
		titleLabel.setBackgroundColor(ImageLoader.palette[21]);
		titleLabel.setTextColor(Color.white);
		applyColors(mode==gameStatus);
		radio1.setBackgroundColor(ImageLoader.palette[0]);
		radio2.setBackgroundColor(ImageLoader.palette[0]);
		radio3.setBackgroundColor(ImageLoader.palette[0]);
		repaint();
	}

	public void handlePacket(String msg){
		if(msg.charAt(0)==0){
			int idx2=StringUtils.unpackInt(msg,3,4);
			int strLen=StringUtils.unpackInt(msg,7,2);
			addEntry(StringUtils.decodeUtf8(msg.substring(9,8+strLen)),idx2,StringUtils.unpackInt(msg,11+strLen,4));
		}
		if(msg.charAt(0)==1){
			int idx=indexOfId(StringUtils.unpackInt(msg,3,4));
			if(idx>=0){
				addPoints(idx,StringUtils.unpackInt(msg,9,4),true);
			}
		}
		if(msg.charAt(0)==2){
			removeEntry(StringUtils.unpackInt(msg,1,3));
		}
	}

	public boolean isUnsorted(){
		int i=0;
		for(;i<itemCount-1;i++){
			if((allItems[i].total<allItems[i+1].total)||(allItems[i].total==allItems[i+1].total&&allItems[i].rank>allItems[i+1].rank)){
				return true;
			}
		}
		return false;
	}

	public String handleMessage(String msg){
		switch(msg.charAt(0)){
		case 'Y':
			return applyUpdate(msg);
		case '\u0004':
			return buildMessage(msg);
		case '\u0003':
			return formatPrompt((byte)msg.charAt(1),(byte)msg.charAt(2),(byte)msg.charAt(3),(byte)msg.charAt(4));
		case '\u0002':
			ImageLoader.loadImage(msg.substring(1),false);
			return null;
		}
		return null;
	}

	synchronized void removeEntry(int rank){
		String removed=null;
		if(itemCount==1&&allItems[0].rank==rank){
			removed=allItems[0].text;
		}else{
			for(int i=0;i<itemCount-1;i++){
				if(removed!=null){
					allItems[i]=allItems[i+1];
					continue;
				}
				if(allItems[i].rank==rank){
					removed=allItems[i].text;
					allItems[i]=allItems[i+1];
				}
			}
			if(removed==null&&itemCount>0&&allItems[itemCount-1].rank==rank){
				removed=allItems[itemCount-1].text;
			}
		}
		if(removed!=null){
			itemCount--;
			chat.showInfoText(decodeText("")+removed+decodeText(""));
			repaint();
		}
	}

	synchronized void addEntry(String name,int rank,int total){
		if(rank==-1){
			return;
		}
		Counter newItem=new Counter(rank,name);
		allItems[itemCount++]=newItem;
		addPoints(itemCount-1,total,false);
		scount.setMaximum(itemCount-(slistHeight-ROW_H-MARGIN*3)/ROW_H);
		if(highlightRank>0&&newItem.rank==highlightRank){
			chat.showInfoText(decodeText("")+(total)+decodeText(""));
		}
		repaint();
	}

	public void dump(){
		for(int i=0;i<itemCount;i++){
			if(allItems[i]!=null)System.out.println((allItems[i].rank)+""+(allItems[i].total)+"");
		}
	}

	int indexOfId(int rank){
		for(int i=0;i<itemCount;i++){
			if(allItems[i].rank==rank)return i;
		}
		return -1;
	}

	public void setHover(int key){
		for(int i=0;i<lbuttons.length;i++){
			lbuttons[i].setEnabled(false);
			if(gameStatus==mode&&i!=selectedIndex)lbuttons[i].setImages(ImageLoader.answerButtonIcons[3],ImageLoader.answerButtonIcons[3],ImageLoader.answerButtonIcons[3]);
		}
		hoverIndex=key;
		repaint();
		stopTimer();
	}

	public void sortEntries(){
		Counter temp=null;
		for(int j=itemCount-1;j>0;j--){
			for(int i=0;i<j;i++){
				if((allItems[i].total<allItems[i+1].total)||(allItems[i].total==allItems[i+1].total&&allItems[i].rank>allItems[i+1].rank)){
					temp=allItems[i];
					allItems[i]=allItems[i+1];
					allItems[i+1]=temp;
				}
			}
		}
	}

	public String select(int rank,int status){
		highlightRank=rank;
		gameStatus=status;
	if(gameStatus==mCount){
		GameState.formOpen=false;
	}
		repaint();
		return decodeText("");
	}

	public void run(){
		int count=5;
		if(!counting){
			for(;;){
				try{
					Thread.sleep(1000);
				}
				catch(Exception ex){}
				detailLabel.setText(decodeText("")+count+decodeText(""),true);
				if(counting){
					return;
				}
				if(--count>0)continue;
				detailLabel.setText(decodeText(""),true);
				break;
			}
			return;
		}
		int count0=20;
		for(;;){
			counter=count0;
			repaint(0,80,width,ROW_H);
			try{
				Thread.sleep(1000);
			}
			catch(Exception ex){return;} // stopTimer ended this count
			if(selectedIndex>=0||!counting){
				ticker=null;
				return;
			}
			if(--count0>0)continue;
			counter=-1;
			ticker=null;
			if(hoverIndex<0&&selectedIndex<0){
				setHover(-1);
				if(mode==gameStatus){
					chooseAnswer(-1);
				}
			}
			break;
		}
		repaint();
	}

	void buildLayout(){
		add(detailContainer=new BufferedPanel());
		detailContainer.add(detailLabel=new UnderlinedLabel(decodeText(""),WidgetBase.ALIGN_CENTER));
		detailLabel.setBounds(0,0,220,45);
		detailLabel.setTextFont(StringUtils.getFont(0,1,3));
		detailContainer.setVisible(false);
		add(infoArea=new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
		infoArea.setEditable(false);
		infoArea.setForeground(palette[2]);
		infoArea.setBackground(palette[4]);
		infoArea.setFont(StringUtils.getFont(0,1,0));
		add(titleLabel=new UnderlinedLabel("",WidgetBase.ALIGN_CENTER));
		titleLabel.setTextFont(StringUtils.getFont(0,1,0));
		lbuttons=new ImageButton[4];
		ltitles=new UnderlinedLabel[4];
		for(int i=0;i<ltitles.length;i++){
			add(ltitles[i]=new UnderlinedLabel(""));
			ltitles[i].setTextFont(StringUtils.getFont(0,1,0));
			add(lbuttons[i]=new ImageButton(""+(char)(65+i)));
			lbuttons[i].setEnabled(false);
			lbuttons[i].setAlign(WidgetBase.ALIGN_CENTER);
		}
		add(imagePanel=new ImageLabel());
		imagePanel.setImageAlign(WidgetBase.ALIGN_CENTER);
		add(contestButton=new ImageButton());
		contestButton.setText(decodeText(""));
		contestButton.setCursor(Cursor.getPredefinedCursor(12));
		bgroup=new Selection();
		add(radio1=new PositionedToggleButton(bgroup,false));
		radio1.setText(decodeText(""));
		add(radio2=new PositionedToggleButton(bgroup,false));
		radio2.setText(decodeText(""));
		add(radio3=new PositionedToggleButton(bgroup,true));
		radio3.setText(decodeText(""));
		add(scount=new Scrollbar(Scrollbar.VERTICAL));
		add(shor=new Scrollbar(Scrollbar.HORIZONTAL));
		scount.setMaximum(-1);
		shor.setMaximum(0);
		scount.addAdjustmentListener(this);
		shor.addAdjustmentListener(this);
	}

	void stopTimer(){
		if(ticker!=null){
			try{
				ticker.interrupt();
			}
			catch(Exception e){
			}
		}
		ticker=null;
	}

	public void setBounds(int x,int y,int w,int h){
		slistHeight=h-265;
		infoArea.setBounds(2,19,w-4,65);
		detailContainer.setBounds((w-220)/2,29,215,45);
		for(int i=0;i<lbuttons.length;i++){
			lbuttons[i].setBounds(2,105+24*i,28,24);
			ltitles[i].setBounds(29,105+24*i,w-35,24);
		}
		imagePanel.setBounds(w-82,103,80,100);
		contestButton.setBounds(0,210,150,20);
		radio1.setBounds(0,h-slistHeight-16,32,17);
		radio2.setBounds(32,h-slistHeight-16,45,17);
		radio3.setBounds(77,h-slistHeight-16,w-77,17);
		titleLabel.setBounds(0,h-slistHeight-33,w,17);
		scount.setBounds(w-16,h-slistHeight+1,15,slistHeight-2);
		shor.setBounds(2,h-16,w-MARGIN*3,15);
		shor.setMaximum(350-w);
		scount.setMaximum(itemCount-(slistHeight-ROW_H-MARGIN*3)/ROW_H);
		super.setBounds(x,y,w,h);
		repaint();
	}

	void applyColors(boolean active){
		infoArea.setBackground(palette[active?2:4]);
		infoArea.setForeground(palette[active?5:6]);
		detailLabel.setBackgroundColor(palette[active?2:4]);
		int i=0;
		do{
			lbuttons[i].setImages(ImageLoader.answerButtonIcons[active?0:4],ImageLoader.answerButtonIcons[active?1:4],ImageLoader.answerButtonIcons[active?2:4]);
			lbuttons[i].setTextColor(mode==gameStatus?palette[4]:Color.white);
			ltitles[i].setTextColor(Color.white);
		}while(++i<4);
	}

	void drawList(Graphics g){
		try{
			if(slistHeight<16){
				return;
			}
			Graphics bg=getBufferGraphics(width,slistHeight);
			bg.setColor(Color.white);
			bg.setFont(StringUtils.getFont(0,0,1));
			bg.fillRect(2,2,width-4,slistHeight-4);
			bg.setColor(Color.black);
			int first=scount.getValue();
			if(first<0){
				first=0;
			}
			for(int i=0;i<itemCount-first;i++){
				Counter item=allItems[i+first];
				if(highlightRank>0&&item.rank==highlightRank){
					bg.setColor(ImageLoader.palette[1]);
					bg.fillRect(2,i*ROW_H+5,width-4,ROW_H);
					bg.setColor(Color.black);
				}
				bg.drawString(String.valueOf(i+1+first),7-shor.getValue(),(i+1)*ROW_H);
				bg.drawString(String.valueOf(item.total),40-shor.getValue(),(i+1)*ROW_H);
				bg.drawString(item.text,82-shor.getValue(),(i+1)*ROW_H);
			}
			StringUtils.drawFrame(bg,0,0,width,slistHeight,false);
			if(g!=null){
				g.drawImage(getBuffer(),0,height-slistHeight,null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// XOR-decodes a constant string
	private static String decodeText(String encoded){
		char arr[]=encoded.toCharArray();
		final int len=arr.length;
		for(int i=0;i<len;i++){
			arr[i]^=(i%5==0)?'Q':((i%5==1)?'E':((i%5==2)?' ':((i%5==3)?' ':'#')));
		}
		return new String(arr);
	}

}

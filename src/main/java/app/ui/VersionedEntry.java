package app.ui;

import app.sprite.TreeNode;

class VersionedEntry extends TreeNode
{
	static final int PRIORITY_LOW = 0;
	static final int PRIORITY_MEDIUM = 1;
	static final int PRIORITY_HIGH = 2;
	int slot;
	int version = 0;
	int index = 0;
	long stamp = 0;
	int level2 = 1;
	VersionedEntry next = null;
	
	public VersionedEntry(String n, boolean leaf, int version0, int slot, int index)
	{
		this(n, leaf, version0);
		this.slot = slot;
		this.index = index;
	}
	
	public VersionedEntry(String name, boolean leaf, int level2)
	{
		super(name, leaf);
		this.level2 = level2;
	}
	
	boolean updateIfNewer(int newVersion, long newStamp)
	{
		if(newStamp >= this.stamp)
		{
			this.version = newVersion;
			this.stamp = newStamp;
			
			if(this.next != null)
				this.next.version = newVersion;
			
			return true;
		}
		else
			return false;
	}
}

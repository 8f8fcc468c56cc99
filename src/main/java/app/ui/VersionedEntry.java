/*
 * A TreeNode carrying a slot, index and count, whose count accepts only updates stamped no older
 * than the last one.
 */
package app.ui;

import app.sprite.TreeNode;

class VersionedEntry extends TreeNode
{
	static final int PRIORITY_LOW = 0;
	static final int PRIORITY_MEDIUM = 1;
	static final int PRIORITY_HIGH = 2;
	int slot;
	int count = 0;
	int index = 0;
	long stamp = 0;
	int rootIndex = 1;
	VersionedEntry copy = null;
	
	public VersionedEntry(String n, boolean folder, int rootIndex, int slot, int index)
	{
		this(n, folder, rootIndex);
		this.slot = slot;
		this.index = index;
	}
	
	public VersionedEntry(String name, boolean folder, int rootIndex)
	{
		super(name, folder);
		this.rootIndex = rootIndex;
	}
	
	/**
	 * Equal stamps are accepted. With stamp 10, an update at 10 applies and is mirrored to copy,
	 * while one at 9 returns false.
	 */
	boolean updateIfNewer(int newCount, long newStamp)
	{
		if(newStamp >= this.stamp)
		{
			this.count = newCount;
			this.stamp = newStamp;
			
			if(this.copy != null)
				this.copy.count = newCount;
			
			return true;
		}
		else
			return false;
	}
}

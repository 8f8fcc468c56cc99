/*
 * Computes MD5 digests of byte arrays. computeDigest() resets the four-word chaining state, feeds
 * the data to update(), which gathers bytes into 64-byte blocks and runs transform() on each full
 * one, and then digest() pads the tail, appends the bit length and writes out the state.
 * transform() applies the 64 MD5 steps through the roundF/G/H/I helpers, each built on its
 * matching boolean function. An instance keeps mutable state between these calls, so
 * computeDigest() is synchronized to stop concurrent callers interleaving; hexDigest() renders the
 * result as lowercase hex.
 */
package crypto;

import app.sprite.BufferedPanel;

public final class Md5 {
	public static final int WORDS =16;
	public static final int BLOCK_SIZE = 64;
	int[] words;
	/**
	 * Chaining values A to D; reset() loads the standard MD5 starting constants.
	 */
	int[] state = new int[4];
	byte[] buffer;
	static final int MAX_LEN = 88;
	byte[] scratch;
	/**
	 * Holds the bytes of a block not yet full; pendingLength counts them and stays below 64
	 * between calls.
	 */
	byte[] pending;
	int pendingLength;
	/**
	 * Total input length in bits, written little-endian into the last two words of the final
	 * block.
	 */
	long bitCount;

	static int funcI(int x, int y, int z) {
		return y ^ (x | ~z);
	}

	void reset() {
		this.bitCount = 0L;
		this.pendingLength =0;
		this.state[0] = 1732584193;
		this.state[1] = -271733879;
		this.state[2] = -1732584194;
		this.state[3] = 271733878;
	}

	/**
	 * Same result as (x & z) | (y & ~z): bits come from x where z is 1 and from y where z is 0.
	 */
	static int funcG(int x, int y, int z) {
		return y ^ z & (x ^ y);
	}

	public Md5() {
		this.words = new int[WORDS];
		this.buffer = new byte[BLOCK_SIZE];
		this.pending = new byte[BLOCK_SIZE];
		this.reset();
	}

	/**
	 * Each byte becomes two hex digits, high nibble first, so a 16-byte digest gives 32 chars; the
	 * & 15 drops the sign bits a negative byte brings.
	 */
	public final String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		int length = bytes.length;

		for (int index = 0; index < length; ++index) {
			hex.append(toHexChar(bytes[index] >>> 4 & 15)).append(toHexChar(bytes[index] & 15));
		}

		return hex.toString();
	}

	void processBlock() {
		decodeWords(this.words, 0, this.pending, 0, WORDS);
		this.transform(this.words);
	}

	/**
	 * Works on a copy in buffer so pending is left as it was; the caller must reset() afterwards,
	 * as digest() does.
	 */
	byte[] padAndFinish() {
		int length = this.pendingLength;
		if (length != 0) {
			System.arraycopy(this.pending, 0, this.buffer, 0, length);
		}

		this.buffer[length++] = -128;
		// no room left for the bit count: finish this block and pad a fresh one
		if (length > 56) {
			// Example: 60 pending bytes put the 0x80 marker at 60, so this block is zero-filled to
			// 64 and hashed and the length goes into a fresh zero block; 55 pending bytes end at
			// exactly 56 and fit in one block.
			while (length < BLOCK_SIZE) {
				this.buffer[length++] = 0;
			}

			decodeWords(this.words, 0, this.buffer, 0, WORDS);
			this.transform(this.words);
			length = 0;
		}

		while (length < 56) {
			this.buffer[length++] = 0;
		}

		decodeWords(this.words, 0, this.buffer, 0, 14);
		// Low then high 32 bits of the bit count; 3 input bytes give 24 and 0.
		this.words[14] = (int)this.bitCount;
		this.words[15] = (int)(this.bitCount >>> 32);
		this.transform(this.words);
		byte[] digest = new byte[16];
		int position = 0;

		// Each state word is written low byte first.
		for (int index = 0; index < 4; ++index) {
			int word = this.state[index];
			digest[position++] = (byte)word;
			digest[position++] = (byte)(word >>> 8);
			digest[position++] = (byte)(word >>> 16);
			digest[position++] = (byte)(word >>> 24);
		}

		return digest;
	}

	/**
	 * Example: with 10 bytes pending and 100 new ones, 54 complete the block, which is hashed, and
	 * the other 46 stay pending.
	 */
	void update(byte[] data, int offset, int length) {
		this.bitCount += (long)(length << 3);

		while (length >= BLOCK_SIZE - this.pendingLength) {
			System.arraycopy(data, offset, this.pending, this.pendingLength, BLOCK_SIZE - this.pendingLength);
			this.processBlock();
			// pendingLength still holds the old fill here, so these subtract exactly the bytes
			// just copied before it is cleared.
			length -= BLOCK_SIZE - this.pendingLength;
			offset += BLOCK_SIZE - this.pendingLength;
			this.pendingLength = 0;
		}

		if (length > 0) {
			System.arraycopy(data, offset, this.pending, this.pendingLength, length);
			this.pendingLength += length;
		}
	}

	/**
	 * Takes y's bit where x is 1 and z's bit where x is 0.
	 */
	static int funcF(int x, int y, int z) {
		return z ^ x & (y ^ z);
	}

	/**
	 * Java masks shift distances to 5 bits, so a >>> -shift shifts by 32 - shift and the pair
	 * forms a left rotation; with shift 7 it is a >>> 25.
	 */
	static int roundF(int a, int b, int c, int d, int word, int shift, int constant) {
		a += word + constant + funcF(b, c, d);
		return (a << shift | a >>> -shift) + b;
	}

	static int roundI(int a, int b, int c, int d, int word, int shift, int constant) {
		a += word + constant + funcI(b, c, d);
		return (a << shift | a >>> -shift) + b;
	}

	static int roundH(int a, int b, int c, int d, int word, int shift, int constant) {
		a += word + constant + funcH(b, c, d);
		return (a << shift | a >>> -shift) + b;
	}

	public final String hexDigest(byte[] data) {
		return this.toHex(this.computeDigest(data));
	}

	/**
	 * Four rounds of 16 steps, each round reading the words in its own order with its own shift
	 * amounts.
	 */
	void transform(int[] block) {
		boolean flag = TextCodec.flag;
		int hashA = this.state[0];
		int hashB = this.state[1];
		int hashC = this.state[2];
		int hashD = this.state[3];
		hashA = roundF(hashA, hashB, hashC, hashD, block[0], 7, -680876936);
		hashD = roundF(hashD, hashA, hashB, hashC, block[1], 12, -389564586);
		hashC = roundF(hashC, hashD, hashA, hashB, block[2], 17, 606105819);
		hashB = roundF(hashB, hashC, hashD, hashA, block[3], 22, -1044525330);
		hashA = roundF(hashA, hashB, hashC, hashD, block[4], 7, -176418897);
		hashD = roundF(hashD, hashA, hashB, hashC, block[5], 12, 1200080426);
		hashC = roundF(hashC, hashD, hashA, hashB, block[6], 17, -1473231341);
		hashB = roundF(hashB, hashC, hashD, hashA, block[7], 22, -45705983);
		hashA = roundF(hashA, hashB, hashC, hashD, block[8], 7, 1770035416);
		hashD = roundF(hashD, hashA, hashB, hashC, block[9], 12, -1958414417);
		hashC = roundF(hashC, hashD, hashA, hashB, block[10], 17, -42063);
		hashB = roundF(hashB, hashC, hashD, hashA, block[11], 22, -1990404162);
		hashA = roundF(hashA, hashB, hashC, hashD, block[12], 7, 1804603682);
		hashD = roundF(hashD, hashA, hashB, hashC, block[13], 12, -40341101);
		hashC = roundF(hashC, hashD, hashA, hashB, block[14], 17, -1502002290);
		hashB = roundF(hashB, hashC, hashD, hashA, block[15], 22, 1236535329);
		hashA = roundG(hashA, hashB, hashC, hashD, block[1], 5, -165796510);
		hashD = roundG(hashD, hashA, hashB, hashC, block[6], 9, -1069501632);
		hashC = roundG(hashC, hashD, hashA, hashB, block[11], 14, 643717713);
		hashB = roundG(hashB, hashC, hashD, hashA, block[0], 20, -373897302);
		hashA = roundG(hashA, hashB, hashC, hashD, block[5], 5, -701558691);
		hashD = roundG(hashD, hashA, hashB, hashC, block[10], 9, 38016083);
		hashC = roundG(hashC, hashD, hashA, hashB, block[15], 14, -660478335);
		hashB = roundG(hashB, hashC, hashD, hashA, block[4], 20, -405537848);
		hashA = roundG(hashA, hashB, hashC, hashD, block[9], 5, 568446438);
		hashD = roundG(hashD, hashA, hashB, hashC, block[14], 9, -1019803690);
		hashC = roundG(hashC, hashD, hashA, hashB, block[3], 14, -187363961);
		hashB = roundG(hashB, hashC, hashD, hashA, block[8], 20, 1163531501);
		hashA = roundG(hashA, hashB, hashC, hashD, block[13], 5, -1444681467);
		hashD = roundG(hashD, hashA, hashB, hashC, block[2], 9, -51403784);
		hashC = roundG(hashC, hashD, hashA, hashB, block[7], 14, 1735328473);
		hashB = roundG(hashB, hashC, hashD, hashA, block[12], 20, -1926607734);
		hashA = roundH(hashA, hashB, hashC, hashD, block[5], 4, -378558);
		hashD = roundH(hashD, hashA, hashB, hashC, block[8], 11, -2022574463);
		hashC = roundH(hashC, hashD, hashA, hashB, block[11], 16, 1839030562);
		hashB = roundH(hashB, hashC, hashD, hashA, block[14], 23, -35309556);
		hashA = roundH(hashA, hashB, hashC, hashD, block[1], 4, -1530992060);
		hashD = roundH(hashD, hashA, hashB, hashC, block[4], 11, 1272893353);
		hashC = roundH(hashC, hashD, hashA, hashB, block[7], 16, -155497632);
		hashB = roundH(hashB, hashC, hashD, hashA, block[10], 23, -1094730640);
		hashA = roundH(hashA, hashB, hashC, hashD, block[13], 4, 681279174);
		hashD = roundH(hashD, hashA, hashB, hashC, block[0], 11, -358537222);
		hashC = roundH(hashC, hashD, hashA, hashB, block[3], 16, -722521979);
		hashB = roundH(hashB, hashC, hashD, hashA, block[6], 23, 76029189);
		hashA = roundH(hashA, hashB, hashC, hashD, block[9], 4, -640364487);
		hashD = roundH(hashD, hashA, hashB, hashC, block[12], 11, -421815835);
		hashC = roundH(hashC, hashD, hashA, hashB, block[15], 16, 530742520);
		hashB = roundH(hashB, hashC, hashD, hashA, block[2], 23, -995338651);
		hashA = roundI(hashA, hashB, hashC, hashD, block[0], 6, -198630844);
		hashD = roundI(hashD, hashA, hashB, hashC, block[7], 10, 1126891415);
		hashC = roundI(hashC, hashD, hashA, hashB, block[14], 15, -1416354905);
		hashB = roundI(hashB, hashC, hashD, hashA, block[5], 21, -57434055);
		hashA = roundI(hashA, hashB, hashC, hashD, block[12], 6, 1700485571);
		hashD = roundI(hashD, hashA, hashB, hashC, block[3], 10, -1894986606);
		hashC = roundI(hashC, hashD, hashA, hashB, block[10], 15, -1051523);
		hashB = roundI(hashB, hashC, hashD, hashA, block[1], 21, -2054922799);
		hashA = roundI(hashA, hashB, hashC, hashD, block[8], 6, 1873313359);
		hashD = roundI(hashD, hashA, hashB, hashC, block[15], 10, -30611744);
		hashC = roundI(hashC, hashD, hashA, hashB, block[6], 15, -1560198380);
		hashB = roundI(hashB, hashC, hashD, hashA, block[13], 21, 1309151649);
		hashA = roundI(hashA, hashB, hashC, hashD, block[4], 6, -145523070);
		hashD = roundI(hashD, hashA, hashB, hashC, block[11], 10, -1120210379);
		hashC = roundI(hashC, hashD, hashA, hashB, block[2], 15, 718787259);
		hashB = roundI(hashB, hashC, hashD, hashA, block[9], 21, -343485551);
		// Adding rather than replacing chains this block onto every earlier one.
		this.state[0] += hashA;
		this.state[1] += hashB;
		this.state[2] += hashC;
		this.state[3] += hashD;
		if (BufferedPanel.counter != 0) {
			TextCodec.flag = !flag;
		}

	}

	static int funcH(int x, int y, int z) {
		return x ^ y ^ z;
	}

	public final byte[] digest() {
		byte[] result = this.padAndFinish();
		this.reset();
		return result;
	}

	static int roundG(int a, int b, int c, int d, int word, int shift, int constant) {
		a += word + constant + funcG(b, c, d);
		return (a << shift | a >>> -shift) + b;
	}

	/**
	 * data must be non-null; bytes pending from earlier update() calls are discarded by the reset.
	 */
	public final synchronized byte[] computeDigest(byte[] data) {
		this.reset();
		this.update(data, 0, data.length);
		return this.digest();
	}

	/**
	 * Example: 11 gives 'b' and 3 gives '3'; anything outside 0 to 15 throws an Error.
	 */
	static char toHexChar(int nibble) {
		if (nibble >= 10 && nibble <= 15) {
			return (char)('a' + (nibble - 10));
		} else if (nibble >= 0 && nibble <= 9) {
			return (char)('0' + nibble);
		} else {
			throw new Error(decodeString(""));
		}
	}

	// packs little-endian bytes into ints
	public static final void decodeWords(int[] dest, int destOffset, byte[] src, int srcOffset, int count) {
		// For bytes 0x01 0x02 0x03 0x04 the int is 0x04030201; the masks drop sign extension from
		// negative bytes, and the top byte needs none since shifting by 24 pushes those bits out.
		while (count-- > 0) {
			dest[destOffset++] = (src[srcOffset++] & 255) | ((src[srcOffset++] << 8) & '\uff00') | ((src[srcOffset++] << 16) & 16711680) | (src[srcOffset++] << 24);
		}
	}

	/**
	 * XORs each char with one of five keys chosen by index modulo 5; applying it twice restores
	 * the input.
	 */
	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for(int index = 0; index < length; ++index) {
			int key;
			switch(index % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 73;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 77;
			}

			chars[index] = (char)(chars[index] ^ key);
		}

		return new String(chars);
	}
}

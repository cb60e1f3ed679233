/*
 * Loads an animated sprite from a binary stream and draws its current frame part by part through
 * LandlordCanvas.graphics. After each full pass of an animation sequence, it moves the sprite by
 * rules chosen by its type. load or copyFrom fills the geometry and timing tables, and initState
 * puts the sprite at its start position. update is then called once per game frame to draw, tick
 * the step timer and apply movement. setSequence and startSequence switch sequences. Instances
 * share the static frameChanged flag and read global state from LandlordCanvas (sprites, images,
 * gameStatus, timers) and GameLogic (state, selectedIndex, playerResult, frame counters).
 */
import java.io.DataInputStream;
import java.util.Random;

/**
 * An instance acts as the loaded definition stored in LandlordCanvas.sprites for its type, or as a
 * placed actor. update reads step codes from that definition but part geometry from its own
 * arrays, so both must be filled by load or copyFrom.
 */
public final class Sprite {
	public static boolean animationsEnabled = true;
	/**
	 * update sets this to true whenever any sprite finishes a full pass of its sequence; nothing
	 * in this class clears it.
	 */
	public static boolean frameChanged = true;
	private int sequenceId = -1;
	
	/**
	 * Four shorts per image region: source x, y, width and height inside
	 * LandlordCanvas.images[type], passed directly to drawRegion.
	 */
	private short[] regionCoords;
	/**
	 * Eight signed values per part group. Slots 0-3 are filled when the group's flag byte has bit
	 * 0x80 and slots 4-7 when it has 0x40; slots whose bit is not set stay zero.
	 */
	private short[] partOffsets;
	/**
	 * Number of parts for each frame; together with partStarts it gives the frame's slice of
	 * partData.
	 */
	private byte[] partCounts;
	/**
	 * Index of each frame's first part, as a running total of partCounts: counts 2, 3, 1 give
	 * starts 0, 2, 5.
	 */
	private short[] partStarts;
	/**
	 * Four signed bytes per part: region index, transform bits in the top two bits, x offset, y
	 * offset.
	 */
	private byte[] partData;
	/**
	 * Number of steps in each sequence; update ends a pass when frameStep reaches this value.
	 */
	private byte[] frameCounts;
	/**
	 * Two bytes per step for each sequence, forming a big-endian code whose top 11 bits select a
	 * frame and whose low 5 bits give its duration in updates.
	 */
	private byte[][] frameData;
	/**
	 * Running sum of frameCounts, where entry i is the number of steps in all earlier sequences.
	 */
	private byte[] frameOffsets;
	/**
	 * One byte per sequence, read after that sequence's step codes.
	 */
	private byte[] frameDelays;
	/**
	 * Four shorts per rectangle; the stream stores the count minus one.
	 */
	private short[] clipRects;
	public static int[] frameIndices;

	public static long[] timestamps;

	public int baseY;
	
	/**
	 * Selects the definition in LandlordCanvas.sprites, the image in LandlordCanvas.images, and
	 * the case in initState and update.
	 */
	byte type;
	/**
	 * Playback state: sequence picks the row of frameData, and frameStep is the step within it.
	 * frameIndex is the frame decoded from that step, and frameTimer counts updates left on the
	 * step.
	 */
	private byte sequence;
	private byte frameIndex;
	private byte frameStep;
	private byte frameTimer;
	/**
	 * Set when a pass completes, then cleared in the same update once movement for that pass has
	 * run.
	 */
	private boolean frameDone;

	/**
	 * Screen point that part offsets are measured from.
	 */
	int xPos;
	int yPos;
	/**
	 * When true, update mirrors every part horizontally around xPos; several behaviours also use
	 * it as the walking direction.
	 */
	boolean facingRight;

	/**
	 * Fields are read in a fixed order: baseY, sequenceId, regions, part groups, step codes with
	 * delays, clip rectangles. Any change to the reading order or sizes breaks the rest of the
	 * stream. Failures in readBytes or the delay byte are printed and the loop goes on, which
	 * leaves that sequence's bytes zero.
	 */
	public final void load(DataInputStream stream) {
		int regionCount;
		baseY = LandlordCanvas.readInt(stream);
		sequenceId = LandlordCanvas.readUnsignedShort(stream);
		regionCount = LandlordCanvas.readUnsignedShort(stream);
		// Region i occupies indexes 4i to 4i+3, so 3 regions need 12 shorts.
		regionCoords = new short[regionCount << 2];
		for (int i = 0; i < regionCount; i++) {
			for (int j = 0; j < 4; j++) {
				regionCoords[(i << 2) + j] = LandlordCanvas.readShort(stream);
			}
		}
		int partGroups = LandlordCanvas.readUnsignedShort(stream);
		partOffsets = new short[partGroups << 3];
		partCounts = new byte[partGroups];
		partStarts = new short[partGroups];
		short partStart = 0;
		// The total part count is read before the groups so that every group's parts fit into one
		// flat array of four bytes per part.
		partData = new byte[LandlordCanvas.readUnsignedShort(stream) << 2];
		for (int i = 0; i < partGroups; i++) {
			byte flags = LandlordCanvas.readUnsignedByte(stream);
			byte count = LandlordCanvas.readUnsignedByte(stream);
			partCounts[i] = count;
			partStarts[i] = partStart;
			// Writes start where the earlier groups ended: with 2 parts before, this group's bytes
			// begin at index 8.
			int k = partStart << 2;
			partStart += count;
			int bytes = count << 2;
			while (--bytes >= 0) {
				partData[k++] = LandlordCanvas.readSignedByte(stream);
			}
			// Optional extra offsets, whose presence is signalled only by the flag bits, so the
			// reader must consume them here to stay aligned with the stream.
			if ((flags & 0x80) != 0) {
				partOffsets[i << 3] = LandlordCanvas.readSignedByte(stream);
				partOffsets[(i << 3) + 1] = LandlordCanvas
						.readSignedByte(stream);
				partOffsets[(i << 3) + 2] = LandlordCanvas
						.readSignedByte(stream);
				partOffsets[(i << 3) + 3] = LandlordCanvas
						.readSignedByte(stream);
			}
			if ((flags & 0x40) != 0) {
				partOffsets[(i << 3) + 4] = LandlordCanvas
						.readSignedByte(stream);
				partOffsets[(i << 3) + 5] = LandlordCanvas
						.readSignedByte(stream);
				partOffsets[(i << 3) + 6] = LandlordCanvas
						.readSignedByte(stream);
				partOffsets[(i << 3) + 7] = LandlordCanvas
						.readSignedByte(stream);
			}
		}
		int frameDataCount = LandlordCanvas.readUnsignedShort(stream);
		frameCounts = new byte[frameDataCount];
		frameOffsets = new byte[frameDataCount];
		frameData = new byte[frameDataCount][];
		frameDelays = new byte[frameDataCount];
		for (int i = 0; i < frameDataCount; i++) {
			byte dataLen = LandlordCanvas.readUnsignedByte(stream);
			frameCounts[i] = dataLen;
			// Each step uses two bytes, so a sequence of 5 steps reads 10 bytes.
			frameData[i] = new byte[dataLen << 1];
			try {
				LandlordCanvas.readBytes(stream, frameData[i], 0, dataLen << 1);
				frameDelays[i] = LandlordCanvas.readUnsignedByte(stream);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		int rectCount = LandlordCanvas.readUnsignedByte(stream);
		// The stored byte is one less than the count, so 0 still yields one rectangle.
		rectCount++;
		clipRects = new short[rectCount << 2];
		for (int i = 0; i < rectCount; i++) {
			clipRects[i << 2] = LandlordCanvas.readShort(stream);
			clipRects[(i << 2) + 1] = LandlordCanvas.readShort(stream);
			clipRects[(i << 2) + 2] = LandlordCanvas.readShort(stream);
			clipRects[(i << 2) + 3] = LandlordCanvas.readShort(stream);
		}
		// Prefix sum over sequences: step counts 3, 2, 4 give offsets 0, 3, 5.
		frameOffsets[0] = 0;
		for (int i = 1; i < frameCounts.length; i++) {
			frameOffsets[i] = (byte) (frameOffsets[i - 1] + frameCounts[i - 1]);
		}
	}

	/**
	 * Deep-copies every table so the two sprites can change independently. An array that is null
	 * in other leaves this sprite's array as it was. type, position and playback state are not
	 * copied.
	 */
	public final void copyFrom(Sprite other) {
		if (other == null) {
			return;
		}
		baseY = other.baseY;
		sequenceId = other.sequenceId;
		if (other.regionCoords != null) {
			regionCoords = new short[other.regionCoords.length];
			System.arraycopy(other.regionCoords, 0, regionCoords, 0,
					other.regionCoords.length);
		}
		if (other.partOffsets != null) {
			partOffsets = new short[other.partOffsets.length];
			System.arraycopy(other.partOffsets, 0, partOffsets, 0,
					other.partOffsets.length);
		}
		if (other.partCounts != null) {
			partCounts = new byte[other.partCounts.length];
			System.arraycopy(other.partCounts, 0, partCounts, 0,
					other.partCounts.length);
		}
		if (other.partStarts != null) {
			partStarts = new short[other.partStarts.length];
			System.arraycopy(other.partStarts, 0, partStarts, 0,
					other.partStarts.length);
		}
		if (other.partData != null) {
			partData = new byte[other.partData.length];
			System.arraycopy(other.partData, 0, partData, 0,
					other.partData.length);
		}
		if (other.frameCounts != null) {
			frameCounts = new byte[other.frameCounts.length];
			System.arraycopy(other.frameCounts, 0, frameCounts, 0,
					other.frameCounts.length);
		}
		if (other.frameOffsets != null) {
			frameOffsets = new byte[other.frameOffsets.length];
			System.arraycopy(other.frameOffsets, 0, frameOffsets, 0,
					other.frameOffsets.length);
		}
		if (other.frameData != null) {
			frameData = new byte[other.frameData.length][];
			for (int i = 0; i < other.frameData.length; i++) {
				frameData[i] = new byte[other.frameData[i].length];
				System.arraycopy(other.frameData[i], 0, frameData[i], 0,
						other.frameData[i].length);
			}
		}
		if (other.frameDelays != null) {
			frameDelays = new byte[other.frameDelays.length];
			System.arraycopy(other.frameDelays, 0, frameDelays, 0,
					other.frameDelays.length);
		}
		if (other.clipRects != null) {
			clipRects = new short[other.clipRects.length];
			System.arraycopy(other.clipRects, 0, clipRects, 0,
					other.clipRects.length);
		}
	}

	/**
	 * Restarts playback at step 0 and sets the start position and sometimes the facing for the
	 * type. Types without a case keep their current position.
	 */
	final void initState() {
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.frameStep = 0;
		this.frameDone = false;
		switch (this.type) {
		case 1: {
			this.facingRight = true;
			this.xPos = -35;
			this.yPos = 240;
			break;
		}
		// For types 2 to 4, the first block sets a default spot outside gameStatus 16. gameStatus
		// 15 with state 0 then overrides it. Types 3 and 4 keep their old facing in the default
		// case.
		case 2: {
			if (LandlordCanvas.gameStatus != 16) {
				this.facingRight = true;
				this.xPos = -20;
				this.yPos = 220;
			}
			if (LandlordCanvas.gameStatus != 15 || GameLogic.state != 0) {
				break;
			}
			this.facingRight = true;
			this.xPos = -80;
			this.yPos = 110;
			break;
		}
		case 3: {
			if (LandlordCanvas.gameStatus != 16) {
				this.xPos = 260;
				this.yPos = 180;
			}
			if (LandlordCanvas.gameStatus != 15 || GameLogic.state != 0) {
				break;
			}
			this.facingRight = false;
			this.xPos = 260;
			this.yPos = 80;
			break;
		}
		case 4: {
			if (LandlordCanvas.gameStatus != 16) {
				this.xPos = 268;
				this.yPos = 250;
			}
			if (LandlordCanvas.gameStatus != 15 || GameLogic.state != 0) {
				break;
			}
			this.facingRight = false;
			this.xPos = 340;
			this.yPos = 105;
			break;
		}
		case 5: {
			this.xPos = 240;
			// randomBelow(21) gives 0 to 20, so y starts between 27 and 47, the same band update
			// keeps it in.
			this.yPos = 27 + randomBelow(21);
			break;
		}
		case 6: {
			this.xPos = 308;
			this.yPos = 200;
			break;
		}
		case 7: {
			this.xPos = 120;
			this.yPos = 270;
			break;
		}
		case 8: {
			this.xPos = 45;
			this.yPos = 220;
			break;
		}
		case 9: {
			this.xPos = 211;
			this.yPos = 212;
			break;
		}
		case 10: {
			this.xPos = 98;
			this.yPos = 205;
			break;
		}
		case 11: {
			this.xPos = 145;
			this.yPos = 154;
			break;
		}
		case 12: {
			this.xPos = 195;
			this.yPos = 191;
			break;
		}
		case 13: {
			this.xPos = 146;
			this.yPos = 148;
			break;
		}
		case 14: {
			this.xPos = 120;
			this.yPos = 210;
			break;
		}
		case 15: {
			this.xPos = 97;
			this.yPos = 172;
			break;
		}
		case 16: {
			this.xPos = 45;
			this.yPos = 185;
			break;
		}
		case 17: {
			this.xPos = 195;
			this.yPos = 148;
			break;
		}
		case 18: {
			this.xPos = 279;
			this.yPos = 250;
			this.facingRight = false;
			break;
		}
		case 22: {
			this.xPos = 209;
			this.yPos = 194;
			break;
		}
		case 23: {
			this.xPos = 120;
			this.yPos = 200;
			break;
		}
		case 26: {
			this.xPos = 200;
			this.yPos = 199;
			break;
		}
		case 27: {
			this.xPos = 36;
			this.yPos = 230;
		}
		}
	}

	/**
	 * draw sprite and update state
	 */
	final void update() {
		boolean flip;
		int y;
		int x;
		int frameIndex;
		short rx;
		short ry;
		short rw;
		short rh;
		// Stays 0 if the lookup throws, which decodes to frame 0 with duration 0.
		int stepEntry = 0;
		try {
			// The high byte is sign-extended before the shift and the low byte is masked to
			// unsigned. Bytes 0x00 and 0x45 give 69, that is frame 2 with duration 5.
			stepEntry = (LandlordCanvas.sprites[this.type].frameData[this.sequence][this.frameStep << 1] << 8)
					+ (LandlordCanvas.sprites[this.type].frameData[this.sequence][(this.frameStep << 1) + 1] & 0xFF);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.frameIndex = (byte) (stepEntry >> 5);
		// The duration is loaded only when the previous step has run out, so a step lasts that
		// many updates. With duration 0 the timer drops to -1 at once and the step lasts one
		// update.
		if (this.frameTimer <= 0) {
			this.frameTimer = (byte) (stepEntry & 0x1F);
		}
		boolean mirrored = this.facingRight;
		flip = false;
		y = this.yPos;
		x = this.xPos;
		frameIndex = this.frameIndex;
		byte[] partData = this.partData;
		int start;
		// Parts of frame f are partStarts[f] to partStarts[f]+partCounts[f]-1, each four bytes
		// wide.
		int end = (start = this.partStarts[frameIndex] << 2)
				+ (this.partCounts[frameIndex] << 2);
		for (int i = start; i < end; i += 4) {
			// The top two bits of the second byte become the drawRegion transform, so only values
			// 0 to 3 are possible.
			int flags = (partData[i + 1] & 0xFF) >> 6;
			// The region index is read as unsigned and multiplied by four to reach its entry in
			// regionCoords.
			int regionOffset = (partData[i] & 0xFF) << 2;
			rx = this.regionCoords[regionOffset];
			ry = this.regionCoords[regionOffset + 1];
			rw = this.regionCoords[regionOffset + 2];
			rh = this.regionCoords[regionOffset + 3];
			int dx;
			// Mirroring negates the offset and toggles the horizontal mirror bit. Parts stay
			// anchored TOP|LEFT (20), so dx -= rw below pulls them back by their width. Example:
			// x 100, offset 10, width 30 draws 110..140 plain and 60..90 mirrored.
			if (mirrored) {
				dx = x - partData[i + 2];
				flags = flags ^ 2;
			} else {
				dx = x + partData[i + 2];
			}
			int dy;
			// flip is false here, so the y offset is always added.
			if (flip) {
				dy = y - partData[i + 3];
				flags = flags ^ 1;
			} else {
				dy = y + partData[i + 3];
			}
			if ((flags & 2) != 0) {
				dx -= rw;
			}
			if ((flags & 1) != 0) {
				dy -= rh;
			}
			int x0 = dx;
			int y0 = dy;
			int x1 = dx + rw;
			int y1 = dy + rh;
			// Only the right and bottom edges are capped, at 240 and 320. A part that starts left
			// of or above the origin keeps its negative x0 or y0 in the clip.
			if (x1 > 240) {				
				x1 = 240;
			}
			if (y1 > 320) {				
				y1 = 320;
			}
			// Skips parts lying fully left of or above the origin, or empty after capping. A part
			// at x0 250 has x1 capped to 240, so x1 - x0 is negative and it is not drawn.
			if (x1 > 0 && y1 > 0 && x1 - x0 > 0 && y1 - y0 > 0) {
				// The clip is limited to the part's own rectangle and restored right after, so a
				// failed or oversized draw does not leak into later drawing.
				LandlordCanvas.graphics.setClip(x0, y0, x1 - x0, y1 - y0);
				try {
					LandlordCanvas.graphics.drawRegion(LandlordCanvas.images[this.type],
							rx, ry, rw, rh, flags, dx, dy, 20);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				LandlordCanvas.resetClip();
			}
		}

		// advance animation state
		frameTimer--;
		// When a step expires the step index moves on, and the next update reloads the timer from
		// the new step's code.
		if (this.frameTimer <= 0) {
			this.frameStep++;
			// Compares against this instance's step count while the codes came from the shared
			// definition, so both must describe the same sequences.
			if (this.frameStep >= this.frameCounts[this.sequence]) {
				this.frameDone = true;
				Sprite.frameChanged = true;
			}
		}

		if (!this.frameDone) {
			return;
		}
		
		// Everything below runs once per completed pass, not once per update, so every movement
		// amount is per pass.
		this.frameStep = 0;
		this.frameDone = false;

		switch (this.type) {
		case 1: {
			// Walks 20 px per pass and reverses at -130 and at 370. Outside gameStatus 2 it is
			// pushed back to 370, while during gameStatus 2 only the left edge turns it.
			if (LandlordCanvas.scrolling) {
				break;
			}
			if (this.facingRight) {
				this.xPos += 20;
			} else {
				this.xPos -= 20;
			}
			if (LandlordCanvas.gameStatus != 2 && this.xPos > 370) {
				this.facingRight = false;
				this.xPos = 370;
			}
			if (this.xPos < -130) {
				this.facingRight = true;
				this.xPos = -130;
			}
			return;
		}
		case 2: {
			// Sequence 9 runs one pass and then hands over to sequence 3 through setSequence,
			// which also resets the type's placement.
			if (this.sequence == 9) {
				this.setSequence(3);
			} else if (LandlordCanvas.gameStatus == 2) {
				// Holds still while introTimer is between 102 and 1302 inclusive.
				if (LandlordCanvas.introTimer >= 102
						&& LandlordCanvas.introTimer <= 1302) {
					return;
				}
				this.xPos += 4;
			} else if (LandlordCanvas.gameStatus == 16) {
				if (GameLogic.state == 0) {
					// During state 0 of gameStatus 16, the sprite walks in only while
					// GameLogic.frameTimer is below 140.
					if (GameLogic.frameTimer < 140) {
						this.xPos += 5;
					}
				} else if (GameLogic.state == 11) {
					if (!this.facingRight) {
						this.xPos -= 15;
					} else {
						this.xPos += 15;
					}
					// Walkers pace 15 px per pass in one of two patterns. One turns below -50 and
					// above 268, jumping to -60 or 328. The other wraps from below -90 to -20 and
					// from above 328 to 268. selectedIndex and playerResult choose the pattern.
					if (GameLogic.selectedIndex == 0) {
						if (GameLogic.playerResult > 0) {
							if (this.xPos < -50 && !this.facingRight) {
								this.xPos = -60;
								this.facingRight = true;
							}
							if (this.xPos <= 268 || !this.facingRight) {
								return;
							}
							this.xPos = 328;
							this.facingRight = false;
						} else {
							if (this.xPos < -90) {
								this.xPos = -20;
								this.facingRight = true;
							}
							if (this.xPos <= 328) {
								return;
							}
							this.xPos = 268;
							this.facingRight = false;
						}
					} else {
						if (GameLogic.playerResult > 0) {
							if (this.xPos < -90) {
								this.xPos = -20;
								this.facingRight = true;
							}
							if (this.xPos <= 328) {
								return;
							}
							this.xPos = 268;
							this.facingRight = false;
						} else {
							if (this.xPos < -50 && !this.facingRight) {
								this.xPos = -60;
								this.facingRight = true;
							}
							if (this.xPos <= 268 || !this.facingRight) {
								return;
							}
							this.xPos = 328;
							this.facingRight = false;
						}
					}
				} else {
					return;
				}
			} else {
				return;
			}
			return;
		}
		case 3: {
			if (this.sequence == 9) {
				this.setSequence(3);
			} else if (LandlordCanvas.gameStatus == 2) {
				if (LandlordCanvas.introTimer >= 102
						&& LandlordCanvas.introTimer <= 1302) {
					return;
				}
				this.xPos -= 4;
			} else if (LandlordCanvas.gameStatus == 16) {
				if (GameLogic.state == 0) {
					if (GameLogic.frameTimer < 140) {
						this.xPos -= 6;
					}
				} else if (GameLogic.state == 11) {
					// Type 3 paces only when selectedIndex is 0 or 1, using the same two patterns
					// as type 2 but with the playerResult choice reversed for index 0.
					if (GameLogic.selectedIndex == 0 || GameLogic.selectedIndex == 1) {
						if (!this.facingRight) {
							this.xPos -= 15;
						} else {
							this.xPos += 15;
						}
						if (GameLogic.selectedIndex == 0) {
							if (GameLogic.playerResult > 0) {
								if (this.xPos < -90) {
									this.xPos = -20;
									this.facingRight = true;
								}
								if (this.xPos <= 328) {
									return;
								}
								this.xPos = 268;
								this.facingRight = false;
							} else {
								if (this.xPos < -50 && !this.facingRight) {
									this.xPos = -60;
									this.facingRight = true;
								}
								if (this.xPos <= 268 || !this.facingRight) {
									return;
								}
								this.xPos = 328;
								this.facingRight = false;
							}
						} else if (GameLogic.selectedIndex == 1) {
							if (GameLogic.playerResult > 0) {
								if (this.xPos < -50 && !this.facingRight) {
									this.xPos = -60;
									this.facingRight = true;
								}
								if (this.xPos <= 268 || !this.facingRight) {
									return;
								}
								this.xPos = 328;
								this.facingRight = false;
							} else {
								if (this.xPos < -90) {
									this.xPos = -20;
									this.facingRight = true;
								}
								if (this.xPos <= 328) {
									return;
								}
								this.xPos = 268;
								this.facingRight = false;
							}
						}
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}
			return;
		}
		case 4: {
			if (this.sequence == 9) {
				this.setSequence(3);
			} else if (LandlordCanvas.gameStatus == 2) {
				if (LandlordCanvas.introTimer >= 102
						&& LandlordCanvas.introTimer <= 1302) {
					return;
				}
				this.xPos -= 4;
			} else if (LandlordCanvas.gameStatus == 16) {
				if (GameLogic.state == 0) {
					if (GameLogic.frameTimer < 140) {
						this.xPos -= 6;
					}
				} else if (GameLogic.state == 11) {
					// Type 4 paces only for selectedIndex 0 or 2, with the index 2 patterns
					// matching type 3's index 1.
					if (GameLogic.selectedIndex == 0 || GameLogic.selectedIndex == 2) {
						if (!this.facingRight) {
							this.xPos -= 15;
						} else {
							this.xPos += 15;
						}
						if (GameLogic.selectedIndex == 0) {
							if (GameLogic.playerResult > 0) {
								if (this.xPos < -90) {
									this.xPos = -20;
									this.facingRight = true;
								}
								if (this.xPos <= 328) {
									return;
								}
								this.xPos = 268;
								this.facingRight = false;
							} else {
								if (this.xPos < -50 && !this.facingRight) {
									this.xPos = -60;
									this.facingRight = true;
								}
								if (this.xPos <= 268 || !this.facingRight) {
									return;
								}
								this.xPos = 328;
								this.facingRight = false;
							}
						} else if (GameLogic.selectedIndex == 2) {
							if (GameLogic.playerResult > 0) {
								if (this.xPos < -50 && !this.facingRight) {
									this.xPos = -60;
									this.facingRight = true;
								}
								if (this.xPos <= 268 || !this.facingRight) {
									return;
								}
								this.xPos = 328;
								this.facingRight = false;
							} else {
								if (this.xPos < -90) {
									this.xPos = -20;
									this.facingRight = true;
								}
								if (this.xPos <= 328) {
									return;
								}
								this.xPos = 268;
								this.facingRight = false;
							}
						}
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}
			return;
		}
		case 5: {
			// Drifts 10 px per pass. A leftward pass applies the random vertical jitter twice,
			// once here and once below. Only the lower limit of 47 is clamped.
			if (!this.facingRight) {
				this.xPos -= 10;
				if (randomBelow(2) == 1) {
					this.yPos += randomBelow(4);
					if (this.yPos > 47) {
						this.yPos = 47;
					}
				} else {
					this.yPos -= randomBelow(4);
				}
				if (this.xPos < -20) {
					if (randomBelow(2) == 1) {
						this.facingRight = true;
						this.xPos = 0;
						this.yPos = 27 + randomBelow(21);
					} else {
						this.facingRight = false;
						this.xPos = 260;
						this.yPos = 27 + randomBelow(21);
					}
				}
			} else {
				this.xPos += 10;
			}
			// Each jitter moves y by up to 3 px, down or up with equal odds.
			if (randomBelow(2) == 1) {
				this.yPos += randomBelow(4);
				if (this.yPos > 47) {
					this.yPos = 47;
				}
			} else {
				this.yPos -= randomBelow(4);
			}
			// Past 260 on the right, or below -20 on the left, the sprite respawns either at 0
			// moving right or at 260 moving left, with a fresh y from 27 to 47.
			if (this.xPos > 260) {
				if (randomBelow(2) == 1) {
					this.facingRight = true;
					this.xPos = 0;
					this.yPos = 27 + randomBelow(21);
				} else {
					this.facingRight = false;
					this.xPos = 260;
					this.yPos = 27 + randomBelow(21);
				}
			}
			return;
		}
		case 6: {
			// Moves 10 px left per pass outside the 102 to 1302 window of introTimer.
			if (LandlordCanvas.introTimer >= 102
					&& LandlordCanvas.introTimer <= 1302) {
				return;
			}
			this.xPos -= 10;
			return;
		}
		case 7: {
			// Outside gameStatus 1 and 4, the sequence choice depends on GameLogic.state or
			// LandlordCanvas.stageTimer. startSequence keeps the position, while setSequence also
			// re-runs initState.
			if (LandlordCanvas.gameStatus != 4 && LandlordCanvas.gameStatus != 1) {
				if (LandlordCanvas.gameStatus == 5) {
					return;
				}
				if (LandlordCanvas.gameStatus == 16 && GameLogic.state == 2) {
					if (GameLogic.frameTimer <= 5) {
						return;
					}
					this.startSequence(4);
					return;
				}
				if (LandlordCanvas.gameStatus == 16 && GameLogic.state == 5) {
					if (GameLogic.roundEndFrames <= 20) {
						return;
					}
					this.startSequence(4);
					return;
				} else if (LandlordCanvas.gameStatus == 16 && GameLogic.state == 7) {
					// introFrames below 5 selects sequence 6 and above 15 selects sequence 4. In
					// between, the current sequence continues.
					if (GameLogic.introFrames < 5) {
						this.startSequence(6);
					}
					if (GameLogic.introFrames > 15) {
						this.startSequence(4);
					}
					return;
				}
				if (LandlordCanvas.gameStatus == 16 && GameLogic.state == 12) {
					this.startSequence(4);
					return;
				}
				// A stageTimer of exactly 5 switches to sequence 3; values above 10 switch to
				// sequence 4, and 6 to 10 keep the current one.
				if (LandlordCanvas.stageTimer == 5) {
					this.setSequence(3);
					return;
				}
				if (LandlordCanvas.stageTimer <= 10) {
					return;
				}
				this.setSequence(4);
				return;
			}
			// In gameStatus 1 or 4 the sprite switches to sequence 1 only when a pass ends while
			// introTimer is 8.
			if (LandlordCanvas.introTimer != 8) {
				return;
			}
			this.setSequence(1);
			return;
		}
		case 8: {
			return;
		}
		case 18: {
			// Paces 15 px per pass between -55 and 295. At the right edge it turns only when it
			// was moving right.
			if (!this.facingRight) {
				this.xPos -= 15;
			} else {
				this.xPos += 15;
			}
			if (this.xPos < -55) {
				this.xPos = -55;
				this.facingRight = true;
			}
			if (this.xPos <= 295) {
				return;
			}
			if (!this.facingRight) {
				return;
			}
			this.xPos = 295;
			this.facingRight = false;
			return;
		}
		case 26: {
			return;
		}
		case 27: {
			break;
		}
		}
	}

	/**
	 * Sets this sprite's sequence but runs initState on the stored definition for its type. The
	 * playback reset and placement land on that instance, which can differ from this one.
	 */
	final void setSequence(int sequenceId) {
		this.sequence = (byte) sequenceId;
		LandlordCanvas.sprites[this.type].initState();
	}

	/**
	 * Restarts playback from step 0 of the given sequence while keeping the position. When
	 * introTimer is 200, sequence 0 is used instead.
	 */
	final void startSequence(int i) {
		this.sequence = (byte) i;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.frameStep = 0;
		this.frameDone = false;
		if (LandlordCanvas.introTimer == 200) {
			this.sequence = 0;
		}
	}

	/**
	 * Creates a new Random on every call and takes the absolute value of nextInt modulo n, so n
	 * must not be zero.
	 */
	private static int randomBelow(int n) {
		return Math.abs(new Random().nextInt()) % n;
	}
}

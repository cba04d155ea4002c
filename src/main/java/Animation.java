/*
 * Loads a binary animation description from a resource into groups of frames, each frame being a
 * list of rectangular parts cut from one shared image at stored source positions, and draws a
 * chosen frame with optional horizontal mirroring. Call loadAnimation and setImage before
 * drawAnimation, getBounds or getFrameBounds. drawAnimation sends each part to drawPart, which
 * either draws it through a clip rectangle or hands it to drawMirrored. release drops the loaded
 * tables but keeps the image.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

	/**
	 * The owner argument is not kept, so every constructor leaves all fields at their defaults.
	 */
	public Animation(GameLevel owner) {
		
	}
	
	public Animation(Hero owner) {
		
	}
	
	public Animation(EnemyManager owner) {
	}

	public Image image;

	public int groupCount;// How many animation groups there are

	public AnimGroup[] groups;

	public Point16[] sourcePositions;// Source image positions of the parts


	/**
	 * Prints a line on every call, then replaces the image used by all later draws.
	 */
	public final void setImage(Image image) {
		System.out.println("How many times setImage is called " + image);
		this.image = image;
	}

	public final void release() {

		int nTmpFrameCount = 0;

		// Frames are cleared before their group's array is dropped, and groupCount is reset at the
		// end, so a second call skips this loop instead of indexing the nulled groups array.
		for (int i = 0; i < groupCount; i++) {
			nTmpFrameCount = groups[i].frameCount;

			for (int nInnerCounter = 0; nInnerCounter < nTmpFrameCount; nInnerCounter++) {
				if (groups[i].frames[nInnerCounter].parts != null)
					groups[i].frames[nInnerCounter].parts = null;

			}
			groups[i].frameCount = 0;

			if (groups[i].frames != null)
				groups[i].frames = null;

		}

		if (groups != null)
			groups = null;

		if (sourcePositions != null)
			sourcePositions = null;

		groupCount = 0;

		System.gc();
		System.out.println("All objects are null");
	}

	public final void loadAnimation(String sFileName) {
		// Any exception while reading is swallowed, leaving the tables as far as they were filled.
		try {
			InputStream is = getClass().getResourceAsStream(sFileName);
			DataInputStream dis = new DataInputStream(is);

			// The header short is halved into a count of shorts, and that count is divided by four
			// because each source position takes four shorts; a header of 64 gives 32 shorts and 8
			// positions.
			short nShortCount = (short) (DataReader.readShort(dis) >> 1);

			short nSourceCount = (short) (nShortCount >> 2);

			sourcePositions = new Point16[nSourceCount];

			short temporaryShorts[] = new short[4];

			for (int i = 0; i < nSourceCount; i++) {
				for (int j = 0; j < 4; j++) {
					temporaryShorts[j] = DataReader.readShort(dis);
				}

				sourcePositions[i] = new Point16(temporaryShorts[0],
						temporaryShorts[1], temporaryShorts[2],
						temporaryShorts[3]);

			}

			groupCount = DataReader.readShort(dis);

			groups = new AnimGroup[groupCount];

			// Each group is read as frame count, width and height, then each frame as part count,
			// width, height, originX and originY, then each part as left, top, width, height,
			// sourceIndex and a flipped flag.
			for (int i = 0; i < groupCount; i++) {
				short nTmpFrameCount = DataReader.readShort(dis);

				short nTmpGroupWidth = DataReader.readShort(dis);

				short nTmpGroupHeight = DataReader.readShort(dis);

				groups[i] = new AnimGroup();

				groups[i].frameCount = nTmpFrameCount;
				groups[i].width = nTmpGroupWidth;
				groups[i].height = nTmpGroupHeight;

				groups[i].frames = new AnimFrame[nTmpFrameCount];
				for (int j = 0; j < nTmpFrameCount; j++) {
					short nTmpPartCount = DataReader.readShort(dis);

					short nTmpWidth = DataReader.readShort(dis);

					short nTmpHeight = DataReader.readShort(dis);

					short nTmpOriginX = DataReader.readShort(dis);

					short nTmpOriginY = DataReader.readShort(dis);

					groups[i].frames[j] = new AnimFrame();

					groups[i].frames[j].partCount = nTmpPartCount;
					groups[i].frames[j].width = nTmpWidth;
					groups[i].frames[j].height = nTmpHeight;
					groups[i].frames[j].originX = nTmpOriginX;
					groups[i].frames[j].originY = nTmpOriginY;

					groups[i].frames[j].parts = new FramePart[nTmpPartCount];

					for (int k = 0; k < nTmpPartCount; k++) {
						groups[i].frames[j].parts[k] = new FramePart();

						// Read data
						groups[i].frames[j].parts[k].left = DataReader
								.readShort(dis);

						groups[i].frames[j].parts[k].top = DataReader
								.readShort(dis);

						groups[i].frames[j].parts[k].width = DataReader
								.readShort(dis);

						groups[i].frames[j].parts[k].height = DataReader
								.readShort(dis);

						groups[i].frames[j].parts[k].sourceIndex = DataReader
								.readShort(dis);

						groups[i].frames[j].parts[k].flipped = DataReader
								.readBoolean(dis);

					}

				}

			}

			is.close();
		} catch (Exception e) {
		}
	}

	public final void drawAnimation(Graphics g, boolean bFlip, short nGroup,
			short nFrame, short nX, short nY) {
		int nTmpLeft = 0;
		int nTmpTop = 0;
		int nTmpWidth = 0;
		int nTmpHeight = 0;
		int nTmpSourceIndex = 0;

		if (nGroup < 0)
			return;

		for (int i = 0; i < groups[nGroup].frames[nFrame].partCount; i++) {

			nTmpLeft = groups[nGroup].frames[nFrame].parts[i].left;

			nTmpTop = groups[nGroup].frames[nFrame].parts[i].top;

			nTmpWidth = groups[nGroup].frames[nFrame].parts[i].width;

			nTmpHeight = groups[nGroup].frames[nFrame].parts[i].height;

			nTmpSourceIndex = groups[nGroup].frames[nFrame].parts[i].sourceIndex;

			short nOffX = 0;
			short nOffY = 0;
			int nTmpFrameWidth = groups[nGroup].frames[nFrame].width;

			nOffY = sourcePositions[nTmpSourceIndex].y;

			int nNewX = nTmpLeft + nX;
			int nNewY = nTmpTop + nY;

			// mirror state for this part only
			boolean bPartFlip = bFlip;

			if (bFlip) {
				// Mirroring reflects the part inside the frame width: with frame width 40, left
				// 10, part width 12 and nX 100, x is 110 unmirrored and 100 + 40 - 10 - 12 = 118
				// mirrored.
				nNewX = nX + (nTmpFrameWidth - nTmpLeft - nTmpWidth);
				nOffX = sourcePositions[nTmpSourceIndex].x;
			} else {
				nNewX = nTmpLeft + nX;
				nOffX = sourcePositions[nTmpSourceIndex].x;
			}

			// A part stored as flipped inverts the mirror state, so in a mirrored frame it is
			// drawn unmirrored at the mirrored position, and in an unmirrored frame it is drawn
			// mirrored at its normal position.
			if (groups[nGroup].frames[nFrame].parts[i].flipped) {
				bPartFlip = !bFlip;

				if (bFlip) {
					nNewX = nX + (nTmpFrameWidth - nTmpLeft - nTmpWidth);
				}
			}

			drawPart(g, image, bPartFlip, nNewX, nNewY, nOffX, nOffY, nTmpWidth,
					nTmpHeight);

		}
	}

	/**
	 * Clipping to the destination rectangle and drawing the whole image shifted by the source
	 * offset makes only the part's pixels appear; the unmirrored path leaves that clip set.
	 */
	private void drawPart(Graphics g, Image img, boolean bMirror, int nX,
			int nY, int nPartX, int nPartY, int nPartW, int nPartH) {

		// set the clip rect
		g.setClip(nX, nY, nPartW, nPartH);

		if (!bMirror) {
			g.drawImage(img, nX - nPartX, nY - nPartY, Graphics.TOP
					| Graphics.LEFT);
		} else {
			if (bMirror) {
				drawMirrored(g, img, nX, nY, nPartW, nPartH, nPartX, nPartY, 0);
			}
		}

	}

	/**
	 * Draws one-pixel strips in reverse order, with one drawImage call per strip; drawPart always
	 * passes direction 0, the horizontal flip.
	 */
	private static void drawMirrored(Graphics g, Image img, int nX, int nY,
			int nPartW, int nPartH, int nPartX, int nPartY, int nDir) {

		// draw clipped, horizontally flipped part
		if (nDir == 0) {
			// draw one-pixel-wide columns in reverse order
			for (int nTmpCounter = 0, nTmpX = nPartW - 1; nTmpCounter < nPartW; ++nTmpCounter) {
				// Destination column c shows source column nPartX + nPartW - 1 - c, so with width
				// 3, column 0 shows source column 2 and column 2 shows source column 0.
				g.setClip(nX + nTmpCounter, nY, 1, nPartH);
				g.drawImage(img, nX + nTmpCounter - nTmpX - nPartX, nY
						- nPartY, Graphics.TOP | Graphics.LEFT);
				// The clip is reset to the full 176 by 208 area after each strip.
				g
						.setClip(0, 0, 176,
								208);
				nTmpX--;
			}
		} else {
			// draw one-pixel-high rows in reverse order
			for (int nTmpCounter = 0, nNewY = nPartH - 1; nTmpCounter < nPartH; ++nTmpCounter) {
				g.setClip(nX, nY + nTmpCounter, nPartW, 1);
				g.drawImage(img, nX - nPartX, nY + nTmpCounter - nNewY
						- nPartY, Graphics.TOP | Graphics.LEFT);
				g
						.setClip(0, 0, 176,
								208);
				nNewY--;
			}
		}
	}

	/**
	 * Returns the frame's origin as x and y along with its size, and an all-zero box for
	 * out-of-range indices; the group is narrowed to a byte first, so 200 becomes -56 and fails
	 * the test.
	 */
	public final Box getBounds(int nGroup, int nFrame) {
		byte hActorGroup = (byte) nGroup;

		short nACtorFrame = (short) nFrame;

		// Initialize the variable & create the object
		Box tmpBox = new Box(0, 0, 0, 0);

		if ((hActorGroup >= 0) && (nACtorFrame >= 0)
				&& (hActorGroup < groupCount) && (nACtorFrame < groups[hActorGroup].frameCount)) {
			tmpBox.x = groups[hActorGroup].frames[nACtorFrame].originX;
			tmpBox.y = groups[hActorGroup].frames[nACtorFrame].originY;

			tmpBox.width = groups[hActorGroup].frames[nACtorFrame].width;
			tmpBox.height = groups[hActorGroup].frames[nACtorFrame].height;
		}

		return tmpBox;

	}

	/**
	 * Returns one part's offset and size inside its frame; an index at or above its count gives
	 * the all-zero box, with group checked before frame and frame before part.
	 */
	public final Box getFrameBounds(int nGroup, int nFrame, int nPart) {
		// Initialize the variable & create the object
		Box tmpBox = new Box(0, 0, 0, 0);

		if ((nGroup < groupCount) && (nFrame < groups[nGroup].frameCount)
				&& (nPart < groups[nGroup].frames[nFrame].partCount)) {
			tmpBox.x = groups[nGroup].frames[nFrame].parts[nPart].left;
			tmpBox.y = groups[nGroup].frames[nFrame].parts[nPart].top;

			tmpBox.width = groups[nGroup].frames[nFrame].parts[nPart].width;
			tmpBox.height = groups[nGroup].frames[nFrame].parts[nPart].height;
		}

		return tmpBox;

	}

}

/**
 * Static rectangle tests: overlapType tells whether two boxes touch and on which side, and
 * isOnScreen tests a box against a 176 by 208 view.
 */
public class Collision {
	
	public Collision(){
		
	}
	
	public Collision(GameScreen screen) {
	}

	public static int overlapType(Box rc1, Box rc2) {
		final Box halfSize1 = new Box(rc1.width >> 1 /* >>1 means/2 */,
				rc1.height >> 1, 0, 0);

		final Box halfSize2 = new Box(rc2.width >> 1 /* >>1 means/2 */,
				rc2.height >> 1, 0, 0);

		final Box center1 = new Box(rc1.x + halfSize1.x, rc1.y + halfSize1.y, 0, 0);

		final Box center2 = new Box(rc2.x + halfSize2.x, rc2.y + halfSize2.y, 0, 0);

		// Centres may lie one pixel farther apart than the summed half sizes; boxes (0,0,10,10)
		// and (10,0,10,10) have centres 5 and 15 and still pass.
		if (Math.abs(center1.x - center2.x) > halfSize1.x + halfSize2.x + 1)
			return 0;

		if (Math.abs(center1.y - center2.y) > halfSize1.y + halfSize2.y + 1)
			return 0;

		// 2 means rc1 lies wholly above rc2 and 4 wholly below; otherwise 1 or 3 tells whether
		// rc1's centre is left of rc2's.
		if (rc1.y+rc1.height <= rc2.y) {
			return 2;
		}

		if (rc2.y+rc2.height <= rc1.y) {
			return 4;
		}

		if (center1.x < center2.x) {
			return 1;
		}

		if (center1.x >= center2.x) {
			return 3;
		}

		return 0;
	}
	
	/**
	 * Returns 1 when the box overlaps the view on both axes, with camera values taken as absolute.
	 */
	public static byte isOnScreen(Box rec, int camX, int camY) {
		// check if first x position is on rect
		if (((Math.abs(camX) <= rec.x) && (Math.abs(camX) + 176 >= rec.x))
				|| ((Math.abs(camX) <= rec.x + rec.width) && (Math.abs(camX)
						+ 176 >= rec.x + rec.width))
				|| ((rec.x <= Math.abs(camX)) && (rec.x + rec.width) >= Math.abs(camX))) {
			// check if first y position is in rect
			if (((Math.abs(camY) <= rec.y) && (Math.abs(camY) + 208 >= rec.y))
					|| ((Math.abs(camY) <= rec.y + rec.height) && (Math.abs(camY)
							+ 208 >= rec.y + rec.height))
					|| ((rec.y <= Math.abs(camY)) && (rec.y + rec.height) >= Math.abs(camY))) {
				return 1;
			}
		}
		// return false
		return 0;
	}
	
}

import java.io.DataInputStream;
import java.io.InputStream;

public class ScriptRunner extends Collision {

	public ScriptRunner() {
	}

	public ScriptRunner(GameScreen razor) {
		engine = razor;
		matchResult.x = -1;
		matchResult.y = -1;
	}

	public GameScreen engine;

	public byte currentSequence, keyIndex;

	public int sequenceCount;

	public Sprites[] sequences;

	public boolean[] keyHeld = new boolean[17];

	public Point matchResult = new Point();

	public final boolean loadScript(String sFileName) {
		try {

			InputStream is = getClass().getResourceAsStream(sFileName);
			DataInputStream dis = new DataInputStream(is);
			
			// for Script Count

			sequenceCount = (int) (DataReader.readShort(dis));

			// entry 0 stays unused; sequences are numbered from 1
			sequences = new Sprites[sequenceCount + 1];

			System.out.println("READING FILE " + sFileName);

			for (int i = 1; i <= sequenceCount; i++) {

				sequences[i] = new Sprites();

				sequences[i].frameCount = (short) DataReader.readByte(dis);

				sequences[i].frames = new KeyState[sequences[i].frameCount];

				for (int j = 0; j < sequences[i].frameCount; j++) {
					sequences[i].frames[j] = new KeyState();

					sequences[i].frames[j].left = DataReader.readByte(dis);
					sequences[i].frames[j].right = DataReader.readByte(dis);
					sequences[i].frames[j].up = DataReader.readByte(dis);
					sequences[i].frames[j].down = DataReader.readByte(dis);
					sequences[i].frames[j].fire = DataReader.readByte(dis);
					sequences[i].frames[j].special = DataReader.readByte(dis);
				}
			}

			is.close();

			return true;

		} catch (Exception e) {
			return false;
		}

	}

	public final void mapKey(int keyCode) {
		switch (keyCode) {
		case 50: {
			keyIndex = 2;
			break;
		}

		case 35: {
			keyIndex = 16;
			break;
		}

		case 42: {
			keyIndex = 15;
			break;
		}

		case -5:
		case 53: {
			keyIndex = 5;
			break;
		}

		case 54: {
			keyIndex = 6;
			break;
		}

		case 48: {
			keyIndex = 0;
			break;
		}

		case 57: {
			keyIndex = 9;
			break;
		}

		case 52: {
			keyIndex = 4;
			break;
		}

		case 49: {
			keyIndex = 1;
			break;
		}

		case 51: {
			keyIndex = 3;
			break;
		}

		case 55: {
			keyIndex = 7;
			break;
		}

		case 56: {
			keyIndex = 8;
			break;
		}

		}
	}

	public final boolean matchTrigger(boolean bLeft, short nRight) {
		
		final byte bNLeft = (byte) (bLeft ? 1 : 0);

		matchResult.x = -1;
		matchResult.y = -1;

		if (sequences == null)
			return false;

		for (int i = 0; i < sequences[currentSequence].frameCount; i++) {
			if (sequences[currentSequence].frames[i].down > 0
					&& sequences[currentSequence].frames[i].left == bNLeft
					&& sequences[currentSequence].frames[i].right == nRight) {
				matchResult.x = (short) sequences[currentSequence].frames[i].up;

				matchResult.y = (short) sequences[currentSequence].frames[i].fire;

				// -1 means the trigger never runs out
				if (sequences[currentSequence].frames[i].special != -1) {
					sequences[currentSequence].frames[i].special--;

					if (sequences[currentSequence].frames[i].special == 0)
						sequences[currentSequence].frames[i].down = 0;
				}
				return true;
			}
		}

		return false;
	}

	public final void pressKey(short Key) {
		keyHeld[Key] = true;
	}

	public final void releaseKey(short Key) {
		keyHeld[Key] = false;
	}

}

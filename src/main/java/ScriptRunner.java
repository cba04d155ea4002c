/*
 * Loads numbered trigger sequences from a binary resource, maps keypad codes to indices 0 to 16
 * for keyDisabled, and looks up triggers in the sequence chosen by currentSequence. matchTrigger
 * reports the first match's two parameters through matchResult and counts down its remaining uses.
 * loadScript must succeed and currentSequence must be 1 or higher before matching, since entry 0
 * is never filled.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public class ScriptRunner extends Collision {

	public ScriptRunner() {
	}

	/**
	 * matchResult starts at -1, -1, the same value that a failed match leaves.
	 */
	public ScriptRunner(GameScreen screen) {
		engine = screen;
		matchResult.x = -1;
		matchResult.y = -1;
	}

	public GameScreen engine;

	public byte currentSequence, keyIndex;

	public int sequenceCount;

	public TriggerList[] sequences;

	public boolean[] keyDisabled = new boolean[17];

	public Point matchResult = new Point();

	public final boolean loadScript(String sFileName) {
		try {

			InputStream is = getClass().getResourceAsStream(sFileName);
			DataInputStream dis = new DataInputStream(is);
			
			// for Script Count

			sequenceCount = DataReader.readShort(dis);

			// entry 0 stays unused; sequences are numbered from 1
			sequences = new TriggerList[sequenceCount + 1];

			System.out.println("READING FILE " + sFileName);

			// Each trigger takes six bytes: facingLeft, type, param1, active, param2 and usesLeft.
			for (int i = 1; i <= sequenceCount; i++) {

				sequences[i] = new TriggerList();

				sequences[i].triggerCount = DataReader.readByte(dis);

				sequences[i].triggers = new Trigger[sequences[i].triggerCount];

				for (int j = 0; j < sequences[i].triggerCount; j++) {
					sequences[i].triggers[j] = new Trigger();

					sequences[i].triggers[j].facingLeft = DataReader.readByte(dis);
					sequences[i].triggers[j].type = DataReader.readByte(dis);
					sequences[i].triggers[j].param1 = DataReader.readByte(dis);
					sequences[i].triggers[j].active = DataReader.readByte(dis);
					sequences[i].triggers[j].param2 = DataReader.readByte(dis);
					sequences[i].triggers[j].usesLeft = DataReader.readByte(dis);
				}
			}

			is.close();

			return true;

		} catch (Exception e) {
			// Any read failure returns false rather than throwing.
			return false;
		}

	}

	public final void mapKey(int keyCode) {
		// Codes not listed leave keyIndex unchanged; -5 shares index 5, and star and pound take 15
		// and 16.
		switch (keyCode) {
		case Canvas.KEY_NUM2: {
			keyIndex = 2;
			break;
		}

		case Canvas.KEY_POUND: {
			keyIndex = 16;
			break;
		}

		case Canvas.KEY_STAR: {
			keyIndex = 15;
			break;
		}

		case -5:
		case Canvas.KEY_NUM5: {
			keyIndex = 5;
			break;
		}

		case Canvas.KEY_NUM6: {
			keyIndex = 6;
			break;
		}

		case Canvas.KEY_NUM0: {
			keyIndex = 0;
			break;
		}

		case Canvas.KEY_NUM9: {
			keyIndex = 9;
			break;
		}

		case Canvas.KEY_NUM4: {
			keyIndex = 4;
			break;
		}

		case Canvas.KEY_NUM1: {
			keyIndex = 1;
			break;
		}

		case Canvas.KEY_NUM3: {
			keyIndex = 3;
			break;
		}

		case Canvas.KEY_NUM7: {
			keyIndex = 7;
			break;
		}

		case Canvas.KEY_NUM8: {
			keyIndex = 8;
			break;
		}

		}
	}

	public final boolean matchTrigger(boolean facingLeft, short type) {
		
		final byte facing = (byte) (facingLeft ? 1 : 0);

		// Reset first so that a caller sees -1, -1 after any miss.
		matchResult.x = -1;
		matchResult.y = -1;

		if (sequences == null)
			return false;

		// Triggers are scanned in stored order, and the first active one with equal facing and
		// type wins.
		for (int i = 0; i < sequences[currentSequence].triggerCount; i++) {
			if (sequences[currentSequence].triggers[i].active > 0
					&& sequences[currentSequence].triggers[i].facingLeft == facing
					&& sequences[currentSequence].triggers[i].type == type) {
				matchResult.x = sequences[currentSequence].triggers[i].param1;

				matchResult.y = sequences[currentSequence].triggers[i].param2;

				// -1 means the trigger never runs out
				if (sequences[currentSequence].triggers[i].usesLeft != -1) {
					sequences[currentSequence].triggers[i].usesLeft--;

					if (sequences[currentSequence].triggers[i].usesLeft == 0)
						sequences[currentSequence].triggers[i].active = 0;
				}
				return true;
			}
		}

		return false;
	}

	public final void disableKey(short key) {
		// key must be 0 to 16, the range that mapKey produces.
		keyDisabled[key] = true;
	}

	public final void enableKey(short key) {
		keyDisabled[key] = false;
	}

}

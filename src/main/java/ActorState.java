/**
 * This Class store the Actor state details
 * */
public final class ActorState {

	public boolean grounded;

	public boolean flipped;

	public boolean active;
	
	public short timer, speed, health;

	public byte direction, state;
	
	public byte hitX, hitY;
	
	public Box position;
	
	public Box startPos;
	
	public Box targetPos;

}

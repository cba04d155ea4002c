/**
 * This Class store the Actor state details
 * */
public final class ActorState {

	/**
	 * Plain holder with public fields and no constructor; the three Box fields start null until
	 * assigned.
	 */
	public boolean dead;

	public boolean alerted;

	public boolean facingLeft;
	
	public short frameIndex, lastFrameWidth, waypoint;

	public byte ticks, hitPoints;
	
	public byte animState, type;
	
	public Box position;
	
	public Box frameRect;
	
	public Box sensor;

}

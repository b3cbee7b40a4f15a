/*
 * Holds two flags; the four-argument constructor sets first from otherB and second from selfA.
 */
package app.geometry;

public class FlagPair
{
	public boolean first, second;

	public FlagPair()
	{
		this.first = this.second = false;
	}

	public FlagPair(boolean selfA, boolean selfB, boolean otherA, boolean otherB)
	{
		this.first = otherB;
		this.second = selfA;
	}
}

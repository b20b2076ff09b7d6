package obdavik.smart.tech.baby.puzzles.services;

/**
 * The room's ribbon: its background and the buttons at its top and bottom that scroll its pieces.
 */
public class RoomRibonData {
	public Integer m_bg;
	public Integer m_buttonUp;
	public Integer m_buttonDown;

public RoomRibonData(Integer bg, Integer buttonUp, Integer buttonDown)
{
	m_bg=bg;
	m_buttonUp=buttonUp;
	m_buttonDown=buttonDown;
}
}

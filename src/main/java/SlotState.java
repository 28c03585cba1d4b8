/**
 * Press, hold and release flags of one key, with per-source hold flags.
 */
public class SlotState
{
	public byte key;
	public boolean pressed;
	public boolean released;
	public boolean held;
	public boolean[] bySource;
}

/*
 * Four public flags for a control, all starting true; copyFrom overwrites each from a non-null
 * source.
 */
package unnamed;

public class ToggleSettings
{
	public boolean visible;
	public boolean enabled;
	public boolean selected;
	public boolean locked;
	
	public ToggleSettings()
	{
		visible = true;
		enabled = true;
		selected = true;
		locked = true;
	}
	
	public void copyFrom(ToggleSettings states)
	{
		this.selected = states.selected;
		this.enabled = states.enabled;
		this.visible = states.visible;
		this.locked = states.locked;
	}
}

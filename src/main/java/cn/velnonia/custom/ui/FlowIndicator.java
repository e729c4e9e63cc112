/*
 * Callbacks for a page indicator: the attached Workspace, scroll offsets, and each newly shown
 * screen.
 */
package cn.velnonia.custom.ui;

import android.view.View;

public interface FlowIndicator {
	public void setWorkspace(Workspace ws);

	public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt);

	public void onScreenChanged(View newScreen, int newScreenIndex);
}

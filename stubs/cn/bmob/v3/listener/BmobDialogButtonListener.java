// Stands in for Bmob's BmobDialogButtonListener: told which button of the update dialog was clicked.
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {
	void onClick(int status);
}

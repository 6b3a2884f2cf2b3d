/*
 * Shows the players of one game in a list under a label with its map name and host. displayUsers
 * replaces the model on every update and hides the whole panel when the list is empty. The
 * renderer draws joining players in light gray bold italic and the others in dark gray plain, at
 * the size held in fontSize.
 */
package GUI;

import ControlCenter.Log;
import ControlCenter.state.UserInGame;
import ControlCenter.state.UserInGameList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class MapUserListWindow extends JPanel {
	private static final long serialVersionUID = 740748170281456178L;
	private JList mapUserJList;
	private JScrollPane scrollpaneMapUserList;
    private JLabel label;
    private GUI_2 gui;
    private UserInGameList users;
    private int fontSize;

	protected MapUserListWindow(GUI_2 gui, int fontSize){
        super(new BorderLayout());
        this.gui=gui;
        this.fontSize = fontSize;
        mapUserJList=new JList();
        mapUserJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mapUserJList.setLayoutOrientation(JList.VERTICAL);
        mapUserJList.setVisibleRowCount(8);
        mapUserJList.setCellRenderer(new MapUserListCellRenderer());
        // The prototype fixes every row's height and width, measured from this user at the current
        // font size.
        mapUserJList.setPrototypeCellValue(new UserInGame("protypeUsername"));
        scrollpaneMapUserList=new JScrollPane(mapUserJList);
		label = new JLabel(" ");
        add(label, BorderLayout.PAGE_START);
		add(scrollpaneMapUserList);
	}
	
	public void displayUsers(UserInGameList userList){
		try {
			// Works on a clone of the given list; if cloning is refused, an empty list is shown
			// instead.
			this.users = userList.clone();
		} catch (CloneNotSupportedException e) {
			Log.outputException(e);
			this.users = new UserInGameList();
		}
		MapUserListModel model=new MapUserListModel(this.users.getUserList());
		this.mapUserJList.setModel(model);
		// The same text goes into the tooltip, so a map name and host too long for the label can
		// still be read.
		String text = " " + this.users.getMapName() + "  " + this.users.getHost();
		this.label.setText(text);
		label.setToolTipText(text);
		// The panel is shown only while the game has at least one user.
		if (model.getSize() > 0) setVisible(true);
		else setVisible(false);
	}
	
	private class MapUserListModel extends AbstractListModel{
		private static final long serialVersionUID = 1L;
		private List<UserInGame> userList;
		
		private MapUserListModel(List<UserInGame> userList){
			this.userList=userList;
		}
		
		@Override
		public Object getElementAt(int index) {
			return userList.get(index);
		}

		@Override
		public int getSize() {
			return userList.size();
		}
	}
	
	private class MapUserListCellRenderer extends DefaultListCellRenderer{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus){

			// One label is reused for every cell, so the background is reset to white on each call
			// before the selection colour is applied.
			UIDefaults uiDefaults;
			uiDefaults = UIManager.getDefaults();
			
			this.setBackground(Color.WHITE);

			if (value instanceof UserInGame){
				UserInGame user = (UserInGame) value;
				this.setText(" " + user.getNick());
				// fontSize is read at render time, so after setFontSize the next repaint uses the
				// new size.
				if (user.isJoining()){
					this.setForeground(Color.LIGHT_GRAY);
					this.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, fontSize));
				}
				else {
					this.setForeground(Color.DARK_GRAY);
					this.setFont(new Font("Tahoma", Font.PLAIN, fontSize));
				}
			}

			// Hintergrund falls ausgewählt ...
			if (isSelected==true){
				// The selection colour comes from the current look and feel's defaults instead of
				// a fixed colour.
				Color c=(Color)uiDefaults.get("List.selectionBackground");
				this.setBackground(c);
			}
			return this;
		}
	}

	/**
	 * The renderer reads fontSize on every call. The prototype fixes the row size, so it is set
	 * again to measure the rows with the new size.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		// Clearing the prototype first ensures that the following call counts as a change, even if
		// the two prototypes compare equal.
		mapUserJList.setPrototypeCellValue(null);
		mapUserJList.setPrototypeCellValue(new UserInGame("protypeUsername"));
		this.invalidate();
		this.repaint();
	}
}

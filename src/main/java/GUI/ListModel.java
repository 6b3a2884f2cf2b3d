/*
 * Read-only list model over a caller's S3User list, which it keeps without copying. The model
 * fires no change events of its own.
 */
package GUI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Model der Spielerliste im Chatfenster.
 */
@SuppressWarnings("serial")
public class ListModel extends AbstractListModel<S3User> {
	private List<S3User> users;

	public ListModel() {
		this(new ArrayList<S3User>());
	}

	public ListModel(List<S3User> users) {
		this.users = users;
	}

	@Override
	public int getSize() {
		return users.size();
	}

	@Override
	public S3User getElementAt(int index) {
		return users.get(index);
	}
}

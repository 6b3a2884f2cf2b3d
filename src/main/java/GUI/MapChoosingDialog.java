/*
 * Lets the user pick a map category on the left (favorites, random sizes, multiplayer maps, user
 * maps, multiplayer savegames), lists that category's entries on the right with a live text filter
 * and type-ahead, and hands the chosen entry to the lobby. Each category button sets mapPath to a
 * category prefix and calls displayMaps, which stores the raw entries in maps. displayFilteredMaps
 * then turns those entries into strings for the list model. On double click or Enter, onMapOpted
 * builds the full path from mapPath and the selected entry, adds it to the favorites, hides the
 * frame and asks the lobby to create the game. setSettlersLobby must be called before display or
 * setVisible(true), since both read the lobby.
 */
package GUI;

import ControlCenter.SaveGame;
import ControlCenter.SettlersLobby;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MapChoosingDialog extends JFrame {
	private static final long serialVersionUID = -7291301352133543770L;
	private SettlersLobby settlersLobby;
	/**
	 * Category prefix set by the buttons ("RANDOM", "MULTI", "USER", "Savegame", or "" for
	 * favorites); onMapOpted replaces it with the full chosen path, which getMapPath then returns.
	 */
	private String mapPath;
	private JList mapList;
	private JScrollPane scrollpaneMapList;
    private JPanel rightPanel;
    private GUI_2 gui;
    private JTextField filter;
    private JTextField gameNameTextField = new JTextField();
    /**
     * Unfiltered entries of the current category: strings for map lists, SaveGame objects for
     * savegames, so every comparison goes through toString.
     */
    private Object[] maps;
    private String[] randomMaps;
    private HingedPanel hingedPanel;
    private JCheckBox randomPosisCheckbox;
    private JCheckBox toMiniChatCheckbox;
    /**
     * Reader started for the savegame list; displaySavegames interrupts and joins the previous one
     * before replacing it.
     */
    private Thread saveGameReaderThread;
    
    /**
     * The savegame and random buttons disable both option checkboxes, and the other three
     * re-enable them. The checkboxes must already exist, which buildLeftPanel ensures by creating
     * them in getAdvancedPanel before it builds this panel.
     */
    private JPanel buildButtonPanel() {
        JPanel panel=new JPanel();
        panel.setLayout(new GridLayout(5,1));
        JButton favorites=new JButton("Favoriten");
        favorites.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		        displayFavoriteMaps();
		        MapChoosingDialog.this.toMiniChatCheckbox.setEnabled(true);
		        MapChoosingDialog.this.randomPosisCheckbox.setEnabled(true);
			}
		});
        JButton saveGame = new JButton("Spielstände Multi");
        saveGame.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                MapChoosingDialog.this.toMiniChatCheckbox.setEnabled(false);
                MapChoosingDialog.this.randomPosisCheckbox.setEnabled(false);
            	MapChoosingDialog.this.displaySavegames();
            }
        });
        JButton randomMap=new JButton("Zufallskarte");
        randomMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		    	// mapPath is set before displayMaps so that a choice made from the new list is
		    	// prefixed with this category.
		    	mapPath="RANDOM";
		    	MapChoosingDialog.this.toMiniChatCheckbox.setEnabled(false);
		        MapChoosingDialog.this.randomPosisCheckbox.setEnabled(false);
		    	displayMaps(randomMaps);
			}
		});        
        JButton multiMap=new JButton("Multiplayerkarten");
        multiMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		        mapPath="MULTI";
		        displayMaps(settlersLobby.getMultiMaps());
		        MapChoosingDialog.this.toMiniChatCheckbox.setEnabled(true);
		        MapChoosingDialog.this.randomPosisCheckbox.setEnabled(true);
			}
		});
        JButton userMap=new JButton("Selbsterstellte");
        userMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		    	mapPath="USER";
		    	displayMaps(settlersLobby.getUserMaps());
		        MapChoosingDialog.this.toMiniChatCheckbox.setEnabled(true);
		        MapChoosingDialog.this.randomPosisCheckbox.setEnabled(true);
			}
		});
        panel.add(favorites);
        panel.add(randomMap);
        panel.add(multiMap);
        panel.add(userMap);
        panel.add(saveGame);
        return panel;
    }

	/**
	 * Esc-Taste setzt Escape-Ereignis. Hat nur Auswirkung auf GUI, wenn die Taste nicht in
	 * anderer Komponente anderweitig verwendet wird und kein Standard-Button existiert, wie es bspw. bei MessageBoxen der Fall ist.
	 */
	@Override
	protected JRootPane createRootPane() {
	    // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has focus. It
	    // posts WINDOW_CLOSING, which, with HIDE_ON_CLOSE set in the constructor, hides the frame.
	    JRootPane rootPane = super.createRootPane();
	    KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
	    Action escapeAction = new AbstractAction() {
	        @Override
			public void actionPerformed(ActionEvent evt) {
	            Object source = evt.getSource();
	            if (source instanceof Component) {
	            	Window w = getWindow((Component) source);
	            	if (w != null) {
		            	Toolkit t = Toolkit.getDefaultToolkit();
		            	EventQueue eq = t.getSystemEventQueue();
		            	eq.postEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	            	}
	            }
	        }
	    };
	    InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
	    inputMap.put( stroke, "ESCAPE");
	    rootPane.getActionMap().put("ESCAPE", escapeAction );
	    return rootPane;
	}
	
	/**
	 * Subroutine von createRootPane()
	 */
	private static Window getWindow(Component comp) {
	    // Walks up the component tree, following a popup menu's invoker instead of its parent, so
	    // a source inside a popup still reaches its owning window. Returns the topmost component
	    // if it is a Window, otherwise null.
	    Component parent = null;
	    while (comp != null) {
	      parent = comp;
	      if (comp instanceof JPopupMenu) {
	        comp = ((JPopupMenu) comp).getInvoker();
	      }
	      else {
	        comp = comp.getParent();
	      }
	    }
	    if (parent instanceof Window) {
	      return ((Window) parent);
	    }
	    return null;
	  }
    
    private void displayMaps(Object[] maps){
    	// Assigned before the filter is cleared, so a document event fired by setText already
    	// filters the new entries and not the old ones.
    	this.maps = maps;
    	filter.setText("");
    	// Called explicitly because clearing an already empty filter may fire no document event.
    	displayFilteredMaps(null);
    	mapList.requestFocus();
    }

	/**
	 * Matching is a case-insensitive substring test; null or empty shows all entries. Example:
	 * filter "Ber" keeps "Berge.map" and "oberland.map". The first row is selected so that Enter
	 * picks something.
	 */
	private void displayFilteredMaps(String filter){
		List<String> tmpMaps = new ArrayList<String>();
		if (filter != null && !filter.isEmpty()){
			filter = filter.toLowerCase();
			for(int i=0; i < maps.length; i++){
				if (maps[i].toString().toLowerCase().contains(filter)){
					tmpMaps.add(maps[i].toString());
				}
			} 			
		}
		else {
			for(int i=0; i < maps.length; i++){
				tmpMaps.add(maps[i].toString());
			} 
		}
		
        MapListModel model=new MapListModel(tmpMaps.toArray(new String[] {}));
        this.mapList.setModel(model);
        rightPanel.setVisible(true);
        if (model.getSize() > 0){
        	this.mapList.setSelectedIndex(0);
        }
	}
    /**
     * Only savegame entries get a tooltip. The entry's text is looked up in maps; for plain map
     * lists the lookup finds the matching String, the cast to SaveGame throws ClassCastException,
     * and that is swallowed so null (no tooltip) is returned. locationToIndex gives -1 for an
     * empty list.
     */
    private String getMapListToolTip(MouseEvent e){
    	try {
	    	int x = mapList.locationToIndex(e.getPoint());
	    	if (x != -1 && x < mapList.getModel().getSize()){
	        	SaveGame saveGame = getSaveGameByDateString(mapList.getModel().getElementAt(x).toString());
	        	if (saveGame != null){
		    		String result = "<html><b>Kartenname:</b>" +
					"<br>" + saveGame.getMapName() + 
					"<br><b>Teilnehmer:</b>";
				    
				    Vector<String> playerNames = saveGame.getPlayerNames();
				    for(int i = 0; i < playerNames.size(); i++){
				    	result += "<br>" + playerNames.elementAt(i);
				    }
				    result +="</html>";
				    return result;
	        	}
	    	}
    	}
    	catch(ClassCastException ex){}
    	return null;
	}
    
    private JPanel buildRightPanel(){
        JPanel panel=new JPanel();
        panel.setLayout(new BorderLayout());

		JPanel top = new JPanel();
		filter = new JTextField();
		// Every insert, removal or attribute change re-filters the current category immediately.
		filter.getDocument().addDocumentListener(new DocumentListener(){
	        private void update() {
	            String text = filter.getText();
	            displayFilteredMaps(text);
	        }
			public void changedUpdate(DocumentEvent e) {
				 update();
			}
			public void insertUpdate(DocumentEvent e) {
				 update();
			}
			public void removeUpdate(DocumentEvent e) {
				 update();
			}
		});
		// Enter in the filter moves focus to the list, so a second Enter chooses the selected
		// entry.
		filter.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				mapList.requestFocusInWindow();
			}
		});
		top.setLayout(new BorderLayout());
		top.add(new Label("Karte per Doppelklick oder Enter wählen:"), BorderLayout.SOUTH);
		top.add(new Label("Filter:"), BorderLayout.WEST);
		top.add(filter, BorderLayout.CENTER);

        panel.add(top, BorderLayout.NORTH);

        mapList = new JList() {
        	@Override
        	public String getToolTipText(MouseEvent e){
        		return getMapListToolTip(e);
        	}
  		};

        mapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mapList.setLayoutOrientation(JList.VERTICAL);
        mapList.setVisibleRowCount(15);
		mapList.setFont(mapList.getFont().deriveFont(Font.PLAIN));
        mapList.setModel(new MapListModel(new String[] {}));
        // Cell width and height come from this string rather than from measuring every entry.
        mapList.setPrototypeCellValue("protypeMapName");
        scrollpaneMapList=new JScrollPane(mapList);

		Action startAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected index is -1 when the filter left the list empty; onMapOpted ignores
				// that value.
				JList list = (JList)e.getSource();
				onMapOpted(list.getSelectedIndex());
			}
		};
		ListUtility.addAction(mapList, startAction);
        // Keys typed within 300 ms of the previous one extend the search prefix; a longer pause
        // starts a new one. Example: "b" then "e" 100 ms apart searches "be"; "x" typed 500 ms
        // later searches "x".
        mapList.addKeyListener(new KeyAdapter() {
        	private String keys;
        	private long time=0;
			public void keyTyped(KeyEvent e) {
        		if (time+300>System.currentTimeMillis()){
					keys = keys + Character.toString(e.getKeyChar());
        		}
        		else {
    				keys = Character.toString(e.getKeyChar());        			
        		}
        		time=System.currentTimeMillis();
				searchAndSelectItem(keys);
			}
		});

        // Stays hidden until a category is shown, when displayFilteredMaps makes it visible.
        panel.setVisible(false);
        panel.add(scrollpaneMapList, BorderLayout.CENTER);
		return panel;
    }
 
    protected MapChoosingDialog(GUI_2 gui){
    	super("Eigenes Spiel");
    	this.gui=gui;
    	// Random entries are filled first, then the left panel, which creates the checkboxes, then
    	// the right panel, which creates filter and mapList. This order sets up every field before
    	// any of its listeners can run.
    	initRandomMaps();
        setLayout(new GridLayout(1,2));
        add(buildLeftPanel());
        add(rightPanel=buildRightPanel());
        pack();
		setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    private void initRandomMaps(){
    	// 7 sizes times 4 mirroring variants gives 28 slots. Each call fills four consecutive
    	// slots from i, so the offsets step by 4; "768" at 0 fills slots 0 to 3 with "768\keine
    	// Spiegelung" and so on.
    	this.randomMaps = new String[28];
    	addRandomMapSize("768", 0);
    	addRandomMapSize("704", 4);
    	addRandomMapSize("640", 8);
    	addRandomMapSize("576", 12);
    	addRandomMapSize("512", 16);
    	addRandomMapSize("448", 20);
    	addRandomMapSize("384", 24);
    }
    
    private void addRandomMapSize(String size, int i){
    	randomMaps[i] = size + "\\" + "keine Spiegelung";
    	randomMaps[i+1] = size + "\\" + "quer gespiegelt";
    	randomMaps[i+2] = size + "\\" + "längs gespiegelt";
    	randomMaps[i+3] = size + "\\" + "gekreuzt gespiegelt";    	
    }
	
    private HingedPanel getAdvancedPanel() {
    	hingedPanel = new HingedPanel(false);
    	hingedPanel.getContentPanel().setLayout(new GridLayout(2,1));
    	hingedPanel.getContentPanel().add((randomPosisCheckbox= new JCheckBox("Zufallspositionen")));
    	hingedPanel.getContentPanel().add((toMiniChatCheckbox= new JCheckBox("bis Minichat navigieren")));
    	// Toggling the panel repacks the frame and stores the open state in the config, which
    	// setVisible restores on each show.
    	hingedPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MapChoosingDialog.this.pack(); //Fenster Größe anpassen
				settlersLobby.config.setOpenedMapChoosing(hingedPanel.isOpened());
			}
		});
    	return hingedPanel;
    }
    
    private JPanel buildLeftPanel(){
        JPanel pNormalSettings=new JPanel();
        pNormalSettings.setLayout(new GridLayout(2,1));
    	pNormalSettings.add(new JLabel("Spielname:"));
        pNormalSettings.add(gameNameTextField);
        
        JPanel pSettings=new JPanel();
        pSettings.setLayout(new BorderLayout());
        pSettings.add(pNormalSettings, BorderLayout.NORTH);
        pSettings.add(getAdvancedPanel(), BorderLayout.CENTER);

        
        JPanel pDeco=new JPanel();
        pDeco.setLayout(new BorderLayout());
        pDeco.add(pSettings, BorderLayout.NORTH);
        pDeco.add(buildButtonPanel(), BorderLayout.CENTER);
        
        JPanel pSeparator=new JPanel();
        pSeparator.setLayout(new BorderLayout());
        pSeparator.add(pDeco, BorderLayout.CENTER);
        JSeparator separator=new JSeparator(SwingConstants.VERTICAL);
        pSeparator.add(separator, BorderLayout.EAST);
        return pSeparator;
    }
    
    protected void setSettlersLobby(SettlersLobby settlersLobby) {
    	this.settlersLobby=settlersLobby;
    }
    
    protected void display() {
    	gui.setIcon(this);
    	filter.setText("");
    	// Recentres over the main window only when neither maximized nor iconified.
    	if (this.getExtendedState() == JFrame.NORMAL) this.setLocationRelativeTo(gui.getMainWindow());
    	rightPanel.setVisible(false);
    	// Favorites are listed at once when any exist; otherwise the right panel stays hidden
    	// until a button is pressed.
    	if (settlersLobby.getFavoriteMaps().length>0) this.displayFavoriteMaps();
    	this.setVisible(true);
    	if ((this.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED) {
    		// Clears only the ICONIFIED bit and keeps the others, so a maximized frame comes back
    		// maximized.
    		this.setExtendedState(this.getExtendedState() & ~JFrame.ICONIFIED);
    	}
    }
    
    protected String getMapPath() {
    	return mapPath;
    }
    
    // Liste nach Eingabe durchsuchen, den ersten passenden Eintrag selektieren
	protected void searchAndSelectItem(String value) {
		// Case-insensitive prefix test that stops at the first hit; with no hit the current
		// selection is left unchanged.
		value = value.toLowerCase();
		Object[] items = ((MapListModel) mapList.getModel()).toArray();
		int i=0;
		boolean located = false;
		while(i < items.length && !located){
			if (items[i].toString().toLowerCase().startsWith(value)){
				located = true;
				mapList.setSelectedIndex(i);
			}
			i++;
		}
	}    
	
	// path + filename
	private String getSelectedMapPath(int i){
		String filename = "";
		String item = mapList.getModel().getElementAt(i).toString();
		try {
			SaveGame saveGame = this.getSaveGameByDateString(item);		
			if (saveGame != null) filename = saveGame.getFileName();
		}
		catch(ClassCastException ex){
			filename = item;
		}
		return mapPath + filename;
	}
    
	/**
	 * Returns the first entry whose toString equals dateString, or null if none does. Throws
	 * ClassCastException when the matching entry is not a SaveGame.
	 */
	private SaveGame getSaveGameByDateString(String dateString) throws ClassCastException{
		SaveGame saveGame = null;
		for (Object currentSaveGame : maps) {
			if (currentSaveGame.toString().equals(dateString)){
				saveGame = (SaveGame) currentSaveGame;
				break;
			}
		}
		return saveGame;
	}
	
	
	/**
	 * A non-empty category prefix gets a backslash, the lobby's map-path format on every system, so
	 * "MULTI" plus entry "x.map" becomes "MULTI\x.map". Favorites use "" because their entries are
	 * already full paths.
	 * mapPath itself is overwritten with the result.
	 */
	protected void onMapOpted(int i) {
		// nichts ausgewaehlt, etwa weil der Filter nichts findet
		if (i == -1) return;
    	if (!mapPath.isEmpty()){
    		mapPath=mapPath+"\\";
    	}
		// mapPath already ends in the backslash added above, so getSelectedMapPath only appends
		// the file name.
		mapPath=getSelectedMapPath(i);
		settlersLobby.config.addFavoriteMap(mapPath); 			
		setVisible(false);
		settlersLobby.actionWantsToCreateMapGame(mapPath);
	}
	
	private void displayFavoriteMaps(){
		// The empty prefix keeps onMapOpted from adding a backslash.
		mapPath="";
		this.displayMaps(settlersLobby.getFavoriteMaps());
	}
	
	protected void displaySavegames(){
        mapPath="Savegame";
        displayMaps(settlersLobby.getSavegames());
        // join waits until the old reader has ended; if this thread is interrupted while waiting,
        // its interrupt flag is set again.
        if (this.saveGameReaderThread != null && this.saveGameReaderThread.isAlive()){ // Thread stoppen
        	this.saveGameReaderThread.interrupt();
        	try {
        		this.saveGameReaderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
        }
        // The cast requires that getSavegames returned a SaveGame[].
        this.saveGameReaderThread = new SaveGameReaderThread((SaveGame[])maps);
	}
	
	/**
	 * Fixed, read-only model over a string array; toArray hands out the backing array itself.
	 */
	class MapListModel extends AbstractListModel{
		private static final long serialVersionUID = -3435786936715666010L;
		private String[] array;
		
		MapListModel(String[] array){
			this.array=array;
		}
		
		@Override
		public int getSize() {
			return array.length;
		}

		@Override
		public Object getElementAt(int i) {
			return array[i];
		}
		
		public String[] toArray(){
			return array;
		}
	}
	
	@Override
	public void setVisible(boolean isVisible){
		if (isVisible) {
	    	// Prefills the game name on each show. Names ending in lowercase "s" get only an
	    	// apostrophe: "Hans" gives "Hans' game", "Anna" gives "Anna's game". A null or empty
	    	// name gives "game".
	    	if (settlersLobby.getUserName()!=null && settlersLobby.getUserName().length()!=0){
	    		if (settlersLobby.getUserName().substring(settlersLobby.getUserName().length()-1).equals("s"))
	    			gameNameTextField.setText(settlersLobby.getUserName()+"' game");
	    		else 
	    			gameNameTextField.setText(settlersLobby.getUserName()+"'s game");
	    	}
	    	else {
	    		gameNameTextField.setText("game");
	    	}
	    	// Both options are reset each time the frame is shown, so they never carry over from
	    	// the previous game.
	    	randomPosisCheckbox.setSelected(false);
	    	toMiniChatCheckbox.setSelected(false);
	    	hingedPanel.setContentVisible(settlersLobby.config.isOpenedMapChoosing());
		}
    	super.setVisible(isVisible);
	}
	
	/**
	 * The getters read the live controls, so they hold the user's choices after onMapOpted has
	 * hidden the frame.
	 */
	public String getGameName(){
		return gameNameTextField.getText();
	}
	
	public boolean isRandomPosis(){
		return randomPosisCheckbox.isSelected();
	}
	
	public boolean isToMiniChat(){
		return toMiniChatCheckbox.isSelected();
	}
	
}

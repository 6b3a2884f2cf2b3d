/*
 * Shown when a wanted map is missing: names the map's folder and file, and offers to open the
 * map's download page or the local map folder through Windows' rundll32 URL handler. display must
 * run before either button is used, because it sets mapDir, dir, mapName and mapDownloadPath from
 * the lobby. The folder button opens dir only when its canonical path lies inside the map folder.
 */
package GUI;

import ControlCenter.SettlersLobby;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MapDownloadDialog extends JFrame {
	private JLabel label=new JLabel("",SwingConstants.CENTER);
	private String mapName;
	private SettlersLobby settlersLobby;
    private GUI_2 gui;
    private JButton dirButton;
    private String dir;
    private String mapDir;
    protected String mapDownloadPath;


	protected MapDownloadDialog(SettlersLobby settlersLobby, GUI_2 gui){
		super("Karte nicht vorhanden");
		this.settlersLobby=settlersLobby;
		setLayout(new BorderLayout());
		this.gui=gui;
		add(label, BorderLayout.CENTER);
		JPanel panel=new JPanel();
		panel.setLayout(new GridLayout(1,3));
		JButton button=new JButton("OK");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		JButton mapBaseButton=new JButton("Karte von Mapbase downloaden");
		mapBaseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try{
					// URLEncoder writes spaces as "+", which are turned into "%20" for the page
					// URL; "My Map" becomes "My%20Map".
					String encodedMapName = URLEncoder.encode(getMapName(), "UTF-8").replace("+", "%20");
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+mapDownloadPath+encodedMapName);
				} catch (IOException ex){settlersLobby.error("Die Downloadseite konnte nicht geöffnet werden: " + ex.getMessage());}
			}});
		this.dirButton=new JButton();
		this.dirButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try{
					// Opens the folder only when dir resolves to mapDir or a path beneath it;
					// otherwise the click does nothing.
					if (isInsideMapDir(dir)) {
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+dir);
					}
				} catch (IOException ex){settlersLobby.error("Der Ordner konnte nicht geöffnet werden: " + ex.getMessage());}
			}});
		
		panel.add(button);
		panel.add(mapBaseButton);
		panel.add(dirButton);
		add(panel, BorderLayout.SOUTH);
		pack();
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	
	protected void display(String path, String downloadMap){
		gui.setIcon(this);
		dirButton.setText("Ordner \"Map\\"+path+"\" öffnen");
		// Takes the game path up to and including its last backslash and appends "Map\";
		// "C:\Game\s3.exe" gives "C:\Game\Map\".
		mapDir=settlersLobby.getGamePath().substring(0,settlersLobby.getGamePath().lastIndexOf("\\")+1)+"Map\\";
		dir=mapDir+path;
		System.out.println(dir);
		mapDownloadPath=settlersLobby.getMapDownloadPath();
		label.setText("Die Karte "+path+"\\"+downloadMap+" ist nicht vorhanden.");
		// Strips the extension: "Berge.map" gives "Berge". downloadMap must contain a dot, or
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		mapName=downloadMap.substring(0, downloadMap.lastIndexOf("."));
		setLocationRelativeTo(gui.getMainWindow());
		pack();
		setVisible(true);
	}
	
	private String getMapName(){
		return mapName;
	}

	private boolean isInsideMapDir(String target) throws IOException {
		// Both paths are made canonical so that ".." parts and links are resolved before
		// comparing.
		String base = new File(mapDir).getCanonicalPath();
		String resolved = new File(target).getCanonicalPath();
		// The separator is appended before the prefix test, so base "C:\Game\Map" accepts
		// "C:\Game\Map\Multi" but not "C:\Game\MapX".
		return resolved.equals(base) || resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}

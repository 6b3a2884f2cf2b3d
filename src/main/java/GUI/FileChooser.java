package GUI;

import java.awt.Component;

import javax.swing.JFileChooser;

/*
*	Klasse fuer den Filechooser
 *
 */
public class FileChooser {
	
	/****************Membervariablen*************/
	
	private JFileChooser jFileChooser = new JFileChooser();
	/**
	 * Stays null when the dialog is cancelled or closed.
	 */
	private String path;
	
	
	/****************Konstruktoren*************/
	
	public FileChooser(){
		this.initComponents(null);
	}
	
	/**
	 * Opens the dialog at once and blocks until the user chooses. A null parent centers it on the
	 * screen.
	 */
	public FileChooser(Component parent){
		this.initComponents(parent);
	}
	
	/****************Getter/Setter*************/
	
	public String getPath(){
		return this.path;
	}
	
	
	/****************allg. Methoden*************/
	
	/*
	 * 	Methode, die die Komponenten für den 
	 * 	Filechooser erstellt
	 */
	private void initComponents(Component parent){
		int state = 	this.jFileChooser.showOpenDialog(parent);
	    if (state == JFileChooser.APPROVE_OPTION) {
	        // Stores the absolute path of the chosen file.
	        this.path = jFileChooser.getSelectedFile().getAbsolutePath();
	      }
	}
}

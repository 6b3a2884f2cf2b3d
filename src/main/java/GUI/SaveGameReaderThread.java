/*
 * Starts itself in its constructor and walks the given save games, calling getMapName and
 * getPlayerNames and discarding the results.
 */
package GUI;

import ControlCenter.SaveGame;

/**
 * Liest im Hintergrund Kartenname und Teilnehmer der Spielstände, damit die Tooltips der
 * Kartenauswahl sie schon kennen. Startet sich selbst; bricht ab, wenn er unterbrochen wird.
 */
public class SaveGameReaderThread extends Thread {
	private SaveGame[] saveGames;

	public SaveGameReaderThread(SaveGame[] saveGames) {
		this.saveGames = saveGames;
		start();
	}

	@Override
	public void run() {
		for (SaveGame saveGame : saveGames) {
			// Interruption is checked only between save games, so a read that is already in
			// progress finishes first.
			if (isInterrupted()) {
				return;
			}
			saveGame.getMapName();
			saveGame.getPlayerNames();
		}
	}
}

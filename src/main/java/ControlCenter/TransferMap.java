/*
 * Moves a map between players over DCC. The sender calls prepareMap, whose thread gzips the map
 * into tempPath/mapOut.dat and records that path, and sendCurrentMapTo then offers the file to a
 * user. The receiver accepts only a file named mapOut.dat in onIncomingFileTransfer, stores it as
 * tempPath/mapIn.dat, and transferMap unpacks it to its destination and deletes mapIn.dat.
 */
package ControlCenter;

import CybeVia.CybeVia_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jibble.pircbot.DccFileTransfer;

/**
 * Transportiert eine Karte vom Benutzer zum Spielhost.
 * Geht auch umgekehrt.
 */
public class TransferMap extends Thread {

    /**
     * The sender writes this name and the receiver's incoming check expects the same name;
     * FILE_IN_NAME is only the receiver's local copy.
     */
    private final static String FILE_OUT_NAME = "mapOut.dat";
    private final static String FILE_IN_NAME = "mapIn.dat";


    /**
     * Im Konstruktor uebergeben.
     */
    private String mapPath;

    /**
     * Im Konstruktor uebergeben.
     */
    private String tempPath;

    /**
     * Im Konstruktor uebergeben.
     */
    private CybeVia_2 cybeVia;

    /**
     * Pfad der gepackten Karte, gesetzt nachdem run() sie erstellt hat.
     */
    private String currentMapPath;

    /**
     * Pfad der Karte relativ zu mapPath, gesetzt in prepareMap.
     */
    private String threadPathExtension;

    /**
     * Uebergeben im Konstruktor.
     */
    private SettlersLobby settlersLobby;

    public TransferMap(String mapPath, String tempPath, CybeVia_2 cybeVia, SettlersLobby settlersLobby) {
        super();
        this.mapPath = mapPath;
        this.tempPath = tempPath;
        this.cybeVia = cybeVia;
        this.settlersLobby = settlersLobby;
        currentMapPath = null;
    }

    private void transferFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        int currentByte;
        // Copies one byte at a time until read signals end of stream with -1.
        while ((currentByte = inputStream.read()) > -1) {
            outputStream.write(currentByte);
        }
    }

    public void run() {
        // Extensions containing ".." are refused; run then does nothing and currentMapPath stays
        // null, so nothing can be sent.
        if (threadPathExtension.indexOf("..") == -1) {
            // bei einem Fehler schliesst try die Streams
            try (
                //Eingabestream
                FileInputStream inputStream = new FileInputStream(mapPath + threadPathExtension);

                //Ausgabestream
                FileOutputStream fileOutputStream = new FileOutputStream(tempPath + FILE_OUT_NAME);
                GZIPOutputStream outputStream = new GZIPOutputStream(fileOutputStream)) {

                transferFile(inputStream, outputStream);

                // Closing the gzip stream writes its trailer, so the file is complete before its
                // path is published below.
                inputStream.close();
                outputStream.close();

                // Only set after a successful copy; after an IOException it stays null.
                currentMapPath = tempPath + FILE_OUT_NAME;
            }
            catch (IOException e) {
                settlersLobby.error("Kartentransfer meldet: " + e.getMessage());
            }
        }
    }

    /**
     * Must run before the thread starts because run reads threadPathExtension; a second call on
     * the same instance fails, since a Thread can be started only once.
     */
    public void prepareMap(String pathExtension) {
        threadPathExtension = pathExtension;
        start();
    }

    public void sendCurrentMapTo(String user) {
        // Because packing runs asynchronously, a call before run has finished sends nothing.
        if (currentMapPath != null) {
            File file = new File(currentMapPath);
            cybeVia.dccSendFile(file, user, 10000);
        }
    }

    public void destroy() {
        try {
            // Removes the packed outgoing map, and any failure is ignored.
            File file = new File(tempPath + FILE_OUT_NAME);
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Throwable t) {
            //egal
        }
    }

    public void transferMap(DccFileTransfer transfer, String destination) throws FileNotFoundException, IOException {
        // Does nothing unless the received file is mapIn.dat and the destination contains no "..".
        if (transfer.getFile().getName().equals(FILE_IN_NAME) && destination.indexOf("..") == -1) {
            // Beide Streams werden auch bei einem Fehler geschlossen und mapIn.dat geloescht, sonst
            // nimmt onIncomingFileTransfer keine weitere Karte an; eine halb entpackte Karte faellt weg.
            try (
                //Eingabestream
                FileInputStream fileInputStream = new FileInputStream(tempPath + FILE_IN_NAME);
                GZIPInputStream inputStream = new GZIPInputStream(fileInputStream);

                //Ausgabestream
                FileOutputStream outputStream = new FileOutputStream(destination)) {

                transferFile(inputStream, outputStream);
            } catch (IOException e) {
                new File(destination).delete();
                throw e;
            } finally {
                //MapIn.dat loeschen
                new File(tempPath + FILE_IN_NAME).delete();
            }
            // Only reached when unpacking succeeded; the success message goes out through the
            // error channel.
            settlersLobby.error("Die Karte steht jetzt zur Verfügung.");
        }
    }

    public void onIncomingFileTransfer(DccFileTransfer transfer) {
        if (transfer.getFile().getName().equals(FILE_OUT_NAME)) {
            File destination = new File(tempPath + FILE_IN_NAME);
            // A leftover mapIn.dat blocks new maps until transferMap deletes it; false asks for a
            // fresh download rather than resuming.
            if (!destination.exists()) {
                transfer.receive(destination, false);
            }
        }
    }

}

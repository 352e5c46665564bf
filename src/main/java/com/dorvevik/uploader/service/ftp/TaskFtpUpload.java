package com.dorvevik.uploader.service.ftp;

import com.dorvevik.uploader.configuration.AgencyConfig;
import com.dorvevik.uploader.exception.PixelUploadException;
import com.dorvevik.uploader.media.AbstractMedia;
import com.dorvevik.uploader.util.Utils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Sends the media's file into the agency's path over FTP, FTP with explicit TLS or SFTP. Progress
 * is the bytes sent over the file's length. The message is the percentage while the percentage
 * property is true, else the bytes sent, e.g. "42%" or "1.5 MiB". A failure throws
 * PixelUploadException with the server's reason.
 */
public class TaskFtpUpload extends Task<Void> {

    private AbstractMedia media;
    private AgencyConfig agency;
    private SimpleBooleanProperty percentage;
    /**
     * The live connection, one of the two, kept so that a cancel on the FX thread can close it.
     */
    private volatile FTPClient ftpClient;
    private volatile Session sftpSession;

    public TaskFtpUpload(AbstractMedia media, AgencyConfig agency, SimpleBooleanProperty percentage) {
        this.media = media;
        this.agency = agency;
        this.percentage = percentage;
    }

    @Override
    protected Void call() throws Exception {
        // A task cancelled while it waited for a worker neither connects nor opens a remote file.
        if (isCancelled()) return null;
        try {
            if (agency.isSFTP()) {
                sftpSession = FtpConnection.sftp(agency);
                ChannelSftp channel = (ChannelSftp) sftpSession.openChannel("sftp");
                channel.connect();
                channel.cd(agency.getFtpPath());
                if (isCancelled()) return null;
                try (OutputStream output = channel.put(media.getFileName())) {
                    send(output);
                }
            } else {
                ftpClient = FtpConnection.ftp(agency);
                if (!FtpConnection.logIn(ftpClient, agency) || !ftpClient.changeWorkingDirectory(agency.getFtpPath()))
                    throw new PixelUploadException(ftpClient.getReplyString().trim());
                if (isCancelled()) return null;
                OutputStream output = ftpClient.storeFileStream(media.getFileName());
                if (output == null) throw new PixelUploadException(ftpClient.getReplyString().trim());
                try (output) {
                    send(output);
                }
                // The server answers for the whole transfer only once the data stream is closed.
                if (!isCancelled() && !ftpClient.completePendingCommand())
                    throw new PixelUploadException(ftpClient.getReplyString().trim());
            }
        } catch (PixelUploadException e) {
            throw e;
        } catch (Exception e) {
            throw new PixelUploadException(e.getMessage(), e);
        } finally {
            tryCloseFtpConnection();
        }
        return null;
    }

    /**
     * Copies the file until it ends or the task is cancelled, whichever comes first.
     */
    private void send(OutputStream output) throws IOException {
        long total = media.getFileLenght();
        long sent = 0;
        byte[] buffer = new byte[65536];
        int read;
        try (InputStream input = new FileInputStream(media.file())) {
            while (!isCancelled() && (read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                sent += read;
                updateProgress(sent, total);
                updateMessage(percentage.get()
                        ? (long) Utils.calculatePercentage(sent, total) + "%"
                        : Utils.humanReadableByteCount(sent, false));
            }
        }
    }

    /**
     * Closes the live connection, if any; a transfer still running on it then fails.
     */
    public void tryCloseFtpConnection() {
        FTPClient client = ftpClient;
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                // the connection is gone either way
            }
        }
        Session session = sftpSession;
        if (session != null) session.disconnect();
    }
}

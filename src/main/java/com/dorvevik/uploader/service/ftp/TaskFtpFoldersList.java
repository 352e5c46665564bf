package com.dorvevik.uploader.service.ftp;

import com.dorvevik.uploader.configuration.AgencyConfig;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.concurrent.Task;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Names of the folders at a path of the agency's server, over FTP, FTP with explicit TLS or SFTP;
 * a null path lists the server's root. Instead of folders, a refused login gives the single entry
 * "Can't log on server." and an address that cannot be reached or read "Wrong FTP settings.", the
 * two entries AgencyPane tells from folders.
 */
public class TaskFtpFoldersList extends Task<List<String>> {

    private static final String CANT_LOG_ON = "Can't log on server.";
    private static final String WRONG_SETTINGS = "Wrong FTP settings.";

    private AgencyConfig agency;
    private String path;

    public TaskFtpFoldersList(AgencyConfig agency, String path) {
        this.agency = agency;
        this.path = path == null ? "/" : path;
    }

    @Override
    protected List<String> call() {
        List<String> folders = new ArrayList<>();
        if (agency.isSFTP()) {
            Session session = null;
            try {
                session = FtpConnection.sftp(agency);
                ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect();
                for (Object entry : channel.ls(path)) {
                    ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                    if (lsEntry.getAttrs().isDir()) folders.add(lsEntry.getFilename());
                }
            } catch (JSchException e) {
                return Collections.singletonList(String.valueOf(e.getMessage()).startsWith("Auth") ? CANT_LOG_ON : WRONG_SETTINGS);
            } catch (Exception e) {
                return Collections.singletonList(WRONG_SETTINGS);
            } finally {
                if (session != null) session.disconnect();
            }
        } else {
            FTPClient client = null;
            try {
                client = FtpConnection.ftp(agency);
                if (!FtpConnection.logIn(client, agency)) return Collections.singletonList(CANT_LOG_ON);
                FTPFile[] files = client.listDirectories(path);
                // A listing the server refused comes back empty, like an empty folder.
                if (!client.isConnected() || client.getReplyCode() >= 400) return Collections.singletonList(WRONG_SETTINGS);
                for (FTPFile file : files) folders.add(file.getName());
            } catch (Exception e) {
                return Collections.singletonList(WRONG_SETTINGS);
            } finally {
                try {
                    if (client != null && client.isConnected()) client.disconnect();
                } catch (Exception e) {
                    // the listing is already taken
                }
            }
        }
        folders.remove(".");
        folders.remove("..");
        return folders;
    }
}

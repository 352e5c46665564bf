package com.dorvevik.uploader.service.ftp;

import com.dorvevik.uploader.configuration.AgencyConfig;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Opens the connections of both FTP tasks. The agency address is "host" or "host:port"; without a
 * port FTP and FTPS use 21 and SFTP 22.
 */
final class FtpConnection {

    /**
     * A host that does not answer is given up after this many milliseconds.
     */
    private static final int TIMEOUT = 30000;

    private FtpConnection() {
    }

    /**
     * Connects over plain FTP, or FTP with explicit TLS when the agency is secure. A refused
     * greeting throws with the server's reply.
     */
    static FTPClient ftp(AgencyConfig agency) throws IOException {
        FTPClient client = agency.isSecure() ? new FTPSClient(false) : new FTPClient();
        client.setConnectTimeout(TIMEOUT);
        client.connect(host(agency), port(agency, FTP.DEFAULT_PORT));
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException(reply.trim());
        }
        return client;
    }

    /**
     * Logs on as the agency's user; false when the server refuses. Once on, a TLS connection also
     * protects the data channel (PBSZ 0, PROT P), and files go binary over passive mode.
     */
    static boolean logIn(FTPClient client, AgencyConfig agency) throws IOException {
        if (!client.login(agency.getUserName(), agency.getPassword())) return false;
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
        return true;
    }

    /**
     * A logged on SSH session. The agency's host key is taken as it comes, since no known hosts
     * are kept. A refused login throws a JSchException whose message starts with "Auth".
     */
    static Session sftp(AgencyConfig agency) throws JSchException {
        Session session = new JSch().getSession(agency.getUserName(), host(agency), port(agency, 22));
        session.setPassword(agency.getPassword());
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(TIMEOUT);
        return session;
    }

    private static String host(AgencyConfig agency) {
        String address = agency.getFtpAddress().trim();
        int colon = address.lastIndexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }

    private static int port(AgencyConfig agency, int defaultPort) {
        String address = agency.getFtpAddress().trim();
        int colon = address.lastIndexOf(':');
        return colon < 0 ? defaultPort : Integer.parseInt(address.substring(colon + 1).trim());
    }
}

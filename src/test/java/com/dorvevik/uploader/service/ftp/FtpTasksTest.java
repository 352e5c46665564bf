/*
 * Runs TaskFtpUpload and TaskFtpFoldersList synchronously against three local servers started once
 * for the class: Apache FtpServer with a plain and an explicit TLS listener, and an Apache SSHD
 * SFTP server. All three serve the same root folder and accept only agent/secret, so each test
 * loops over the addresses and checks files on disk under root. The address string also chooses
 * the secure and SFTP flags in agency, which is why ftp, ftps and sftp must stay distinct.
 */
package com.dorvevik.uploader.service.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.AgencyConfig;
import com.dorvevik.uploader.media.WrongMedia;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javafx.beans.property.SimpleBooleanProperty;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both FTP tasks against an FTP server with a plain and an explicit TLS listener and an SFTP
 * server, all on 127.0.0.1, sharing one folder tree: incoming/ and photos/2024/.
 */
class FtpTasksTest extends FxTest {

    /**
     * Static because the servers start in a BeforeAll method and share this folder for the whole
     * class.
     */
    @TempDir
    static Path tmp;
    static Path root;
    static FtpServer ftpServer;
    static SshServer sshServer;
    static String ftp, ftps, sftp;

    @BeforeAll
    static void startServers() throws Exception {
        root = Files.createDirectories(tmp.resolve("root"));
        Files.createDirectories(root.resolve("incoming"));
        Files.createDirectories(root.resolve("photos/2024"));

        Path keystore = tmp.resolve("keystore.p12");
        // keytool from the running JDK makes a PKCS12 keystore with a self-signed RSA key for the
        // TLS listener; an exit code of 0 is required before the listener is built.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
        assertEquals(0, keytool.waitFor());

        FtpServerFactory factory = new FtpServerFactory();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // Passwords are stored as clear text, and the user gets write permission with root as
        // home.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser user = new BaseUser();
        user.setName("agent");
        user.setPassword("secret");
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.setUserManager(users.createUserManager());
        factory.getUserManager().save(user);
        ListenerFactory plain = new ListenerFactory();
        plain.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, read back from the started listener below.
        plain.setPort(0);
        factory.addListener("default", plain.createListener());
        ListenerFactory tls = new ListenerFactory();
        tls.setServerAddress("127.0.0.1");
        tls.setPort(0);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore.toFile());
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("secret1");
        tls.setSslConfiguration(ssl.createSslConfiguration());
        // Explicit TLS: the client connects in plain text on this port and then upgrades the
        // session.
        tls.setImplicitSsl(false);
        factory.addListener("tls", tls.createListener());
        ftpServer = factory.createServer();
        ftpServer.start();
        ftp = "127.0.0.1:" + ((DefaultFtpServer) ftpServer).getListener("default").getPort();
        ftps = "127.0.0.1:" + ((DefaultFtpServer) ftpServer).getListener("tls").getPort();

        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(0);
        // A host key is generated at start, the password check mirrors the FTP user, and the
        // virtual file system roots SFTP sessions at the same root folder.
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((name, password, session) -> "agent".equals(name) && "secret".equals(password));
        sshServer.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshServer.start();
        sftp = "127.0.0.1:" + sshServer.getPort();
    }

    @AfterAll
    static void stopServers() throws Exception {
        ftpServer.stop();
        sshServer.stop();
    }

    /**
     * An agency as the agency pane fills it; the address picks the protocol's server.
     */
    static AgencyConfig agency(String address, String password) {
        return agency(new AgencyConfig(), address, password);
    }

    /**
     * Fills a given instance so a subclass with overridden getters can be used; secure is set only
     * for the TLS address and SFTP only for the SFTP address, so plain FTP gets neither.
     */
    static AgencyConfig agency(AgencyConfig agency, String address, String password) {
        agency.setTitle("Agency");
        agency.setFtpAddress(address);
        agency.setUserName("agent");
        agency.setPassword(password);
        agency.setFtpPath("/incoming");
        agency.setSecure(address.equals(ftps));
        agency.setSFTP(address.equals(sftp));
        return agency;
    }

    static List<String> folders(AgencyConfig agency, String path) throws Exception {
        // The task runs on the calling thread, so get returns its already computed list or throws
        // its failure at once.
        TaskFtpFoldersList task = new TaskFtpFoldersList(agency, path);
        task.run();
        return task.get();
    }

    @Test
    void uploadSendsTheWholeFileIntoTheAgencyPath() throws Exception {
        // 300,000 bytes from a seeded Random give the same content on every run; the port in each
        // file name keeps the three uploads apart in the shared incoming folder.
        byte[] content = new byte[300_000];
        new Random(1).nextBytes(content);
        for (String address : List.of(ftp, ftps, sftp)) {
            String name = "photo-" + address.substring(address.indexOf(':') + 1) + ".jpg";
            File file = Files.write(tmp.resolve(name), content).toFile();
            TaskFtpUpload task = new TaskFtpUpload(new WrongMedia(file), agency(address, "secret"), new SimpleBooleanProperty(true));
            task.run();
            task.get();
            assertArrayEquals(content, Files.readAllBytes(root.resolve("incoming").resolve(name)), address);
        }
    }

    @Test
    void folderListNamesTheServersFolders() throws Exception {
        for (String address : List.of(ftp, ftps, sftp)) {
            List<String> names = folders(agency(address, "secret"), null);
            // The root must list exactly the two folders, in any order; the second call checks a
            // path below it.
            assertTrue(names.containsAll(List.of("incoming", "photos")) && names.size() == 2, address + " " + names);
            assertEquals(List.of("2024"), folders(agency(address, "secret"), "/photos"), address);
        }
    }

    @Test
    void refusedLoginAndWrongAddressAreReportedAsSingleEntries() throws Exception {
        for (String address : List.of(ftp, ftps, sftp)) {
            // A refused login comes back as a one-entry list rather than an exception.
            assertEquals(List.of("Can't log on server."), folders(agency(address, "wrong"), null), address);
        }
        int closedPort;
        // Binding port 0 and then closing the socket yields a port with, most likely, nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(List.of("Wrong FTP settings."), folders(agency("127.0.0.1:" + closedPort, "secret"), null));
        // A missing folder on a reachable server gives the same message as an unreachable address.
        assertEquals(List.of("Wrong FTP settings."), folders(agency(ftp, "secret"), "/missing"));
    }

    @Test
    void failedUploadThrowsTheServersReason() throws Exception {
        File file = Files.write(tmp.resolve("refused.jpg"), new byte[10]).toFile();
        TaskFtpUpload task = new TaskFtpUpload(new WrongMedia(file), agency(ftp, "wrong"), new SimpleBooleanProperty(true));
        task.run();
        // get wraps the failure; its cause's message starts with the FTP reply code 530 (not
        // logged in).
        Exception e = assertThrows(Exception.class, task::get);
        assertTrue(e.getCause().getMessage().startsWith("530"), e.getCause().getMessage());
    }

    /** A batch's cancel that reaches a task while it connects leaves no file on the server. */
    @Test
    void uploadCancelledWhileConnectingOpensNoRemoteFile() throws Exception {
        for (String address : List.of(ftp, sftp)) {
            String name = "late-" + address.substring(address.indexOf(':') + 1) + ".jpg";
            File file = Files.write(tmp.resolve(name), new byte[10]).toFile();
            // A one-slot array lets the anonymous AgencyConfig reach the task, which is built
            // after it.
            TaskFtpUpload[] task = new TaskFtpUpload[1];
            AgencyConfig agency = agency(new AgencyConfig() {
                @Override
                public String getFtpPath() {
                    // Cancelling when the task reads the path places the cancel inside the
                    // connection step.
                    task[0].cancel(false);
                    return super.getFtpPath();
                }
            }, address, "secret");
            task[0] = new TaskFtpUpload(new WrongMedia(file), agency, new SimpleBooleanProperty(true));
            task[0].run();
            assertTrue(task[0].isCancelled(), address);
            assertFalse(Files.exists(root.resolve("incoming").resolve(name)), address);
        }
    }

    @Test
    void cancelledUploadStops() throws Exception {
        File file = tmp.resolve("big.mov").toFile();
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // 512L << 20 is 536,870,912 bytes (512 MiB), set by length alone, so the file need not
            // be written byte by byte.
            big.setLength(512L << 20);
        }
        for (String address : List.of(ftp, sftp)) {
            // The listener is added on the FX thread because task progress updates arrive there.
            TaskFtpUpload task = new TaskFtpUpload(new WrongMedia(file), agency(address, "secret"), new SimpleBooleanProperty(false));
            // Cancelled as the first progress reaches the FX thread, as the Cancel link does.
            onFx(() -> task.progressProperty().addListener((o, oldValue, newValue) -> task.cancel(false)));
            Thread worker = new Thread(task);
            worker.start();
            // The worker gets 20 s; a stopped thread, a cancelled task and a remote file shorter
            // than the local one together show the upload ended early.
            worker.join(20000);
            assertFalse(worker.isAlive(), address);
            assertTrue(task.isCancelled(), address);
            assertTrue(Files.size(root.resolve("incoming/big.mov")) < file.length(), address);
        }
    }
}

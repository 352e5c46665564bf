/*
 * Stores an agency as the settings pane does: added first with blank fields and then edited with
 * real values. The test reads the real config file under the user's home to see that the stored
 * password is not plain text. It then builds a second config object through the private
 * constructor, as a restart would, and checks that every edited field and the decrypted password
 * come back. The agency is left in the user's config afterwards.
 */
package com.dorvevik.uploader.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * An agency added and edited as the settings pane does it is in ~/.dorvevik/config.properties with
 * its password encrypted, and a fresh load (a restart) gives it back decrypted.
 */
class AgencyStoreTest extends FxTest {

    @Test
    void addedAgencyIsReadBackWithItsPasswordDecrypted() throws Exception {
        // The singleton is fetched on the JavaFX thread, which its property objects may need.
        PixelConfig config = onFx(PixelConfig::getInstance);
        // Mirrors a new agency from the settings pane: a default title, empty address and
        // credentials, root path and one connection.
        AgencyConfig agency = new AgencyConfig();
        agency.setTitle("Untitled Agency");
        agency.setFtpAddress("");
        agency.setUserName("");
        agency.setPassword("");
        agency.setFtpPath("/");
        agency.setFtpConnections("1");
        agency.setColorString("0xff0000ff");
        config.addAgency(agency);
        // The same object is changed and passed to editAgency, as an edit in the pane does.
        agency.setFtpAddress("ftp.example.test:2121");
        agency.setUserName("agent");
        agency.setPassword("s3cret pass");
        agency.setSFTP(true);
        config.editAgency(agency);

        Properties file = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(System.getProperty("user.home"), ".dorvevik", "config.properties"))) {
            file.load(reader);
        }
        // Each agency's password is stored under a key ending in its id.
        String stored = file.getProperty("AgencyFtpPassword_" + agency.getId());
        // The stored text is neither the plain password nor empty, so something encoded was
        // written.
        assertNotEquals("s3cret pass", stored);
        assertTrue(stored.length() > 0);

        // The private constructor makes a second, fresh config that loads the file as a restart
        // does, leaving the singleton untouched.
        Constructor<PixelConfig> restart = PixelConfig.class.getDeclaredConstructor();
        restart.setAccessible(true);
        PixelConfig loaded = onFx(() -> restart.newInstance());
        // Finds the loaded agency equal to the one added; orElseThrow fails the test if it was not
        // stored.
        AgencyConfig read = loaded.getAgencies().stream().filter(agency::equals).findFirst().orElseThrow();
        assertEquals("s3cret pass", read.getPassword());
        assertEquals("ftp.example.test:2121", read.getFtpAddress());
        assertEquals("agent", read.getUserName());
        assertTrue(read.isSFTP());
        assertEquals("0xff0000ff", read.getColorString());
    }
}

/*
 * Checks the CSV templates against the csv2.json file in the user's home and the bundled copy on
 * the classpath. Each change to the config's template list is saved at once, so the file is read
 * straight after removing a template or flipping the date switch. Restore resets the templates to
 * the bundled ones, so the test calls it first and again later. The second test shows that the
 * properties view holds the template's own field list.
 */
package com.dorvevik.uploader.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.ui.csv.CsvItemProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CsvTemplatesTest {

    /**
     * The real config singleton, not a copy, so these tests change the user's saved templates.
     */
    private final PixelConfig config = PixelConfig.getInstance();
    private final File saved = Paths.get(System.getProperty("user.home"), ".dorvevik", "csv2.json").toFile();

    /**
     * Edited templates are saved and read back the same; Restore brings back the bundled ones and
     * the date switch is still saved afterwards.
     */
    @Test
    void templatesSurviveSaveAndReloadAndRestore() throws Exception {
        // Starts from the bundled templates so the indexes below refer to known entries.
        config.restoreDefaultCsvConfig();
        List<CsvTemplate> templates = config.getCsvTemplatesCollection();
        templates.get(0).setEnable(false);
        templates.get(0).getFields().get(0).setValue("none.jpg");
        // The removal saves the file, carrying along the two edits made to the first template
        // before it.
        assertTrue(config.removeCsvTemplate(templates.get(2)));

        // The file is read back directly with Jackson, apart from the config.
        CsvTemplates read = new ObjectMapper().readValue(saved, CsvTemplates.class);
        // describe flattens each template to one string, so equal lists mean every compared
        // attribute matched.
        assertEquals(describe(config.getCsvTemplatesCollection()), describe(read.getCsvTemplates()));
        // One template less than after restore; the file holds two.
        assertEquals(2, read.getCsvTemplates().size());

        boolean date = config.isTimestampInCsvFileName();
        config.restoreDefaultCsvConfig();
        // The switch is flipped after the restore, so the file read next shows whether it is still
        // saved.
        config.timestampInFileNameProperty().set(!date);
        read = new ObjectMapper().readValue(saved, CsvTemplates.class);
        // The switch is set back before asserting, so a failed assert leaves it as it was.
        config.timestampInFileNameProperty().set(date);
        assertEquals(!date, read.isTimestampInFileName());
        // After restore the saved templates match the bundled resource exactly.
        assertEquals(describe(new ObjectMapper().readValue(getClass().getResourceAsStream("/csv2.json"),
                CsvTemplates.class).getCsvTemplates()), describe(read.getCsvTemplates()));
    }

    /** A template loaded into the properties view is held with its fields, and field edits reach it. */
    @Test
    void propertiesHoldTheLoadedFields() throws Exception {
        CsvTemplate template = new ObjectMapper().readValue(getClass().getResourceAsStream("/csv2.json"),
                CsvTemplates.class).getCsvTemplates().get(0);
        CsvItemProperties properties = new CsvItemProperties();
        properties.setCsvTemplate(template);
        // Removing from the view's field list also shortens the template's list, so edits in the
        // view reach the template itself.
        properties.getFields().remove(0);
        assertEquals(template.getFields().subList(1, template.getFields().size()),
                properties.getCsvTemplate().getFields());
    }

    /**
     * One line per template: stock, file, delimiter, quotes, both switches, then each field as
     * name=value/bind/type joined by commas.
     */
    private static List<String> describe(List<CsvTemplate> templates) {
        return templates.stream().map(t -> String.join("|", t.getStock(), t.getCsvFile(), t.getDelimiter().name(),
                t.getQuotes().name(), "" + t.isEnable(), "" + t.isFirstRowHeader(), t.getFields().stream()
                        .map(f -> f.getName() + "=" + f.getValue() + "/" + f.getBind() + "/" + f.getType())
                        .collect(Collectors.joining(",")))).collect(Collectors.toList());
    }
}

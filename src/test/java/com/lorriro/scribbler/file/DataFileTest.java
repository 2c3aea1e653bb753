/*
 * Parses a Promo section holding a string list and an int list, prints it back, parses the printed
 * text again and checks that the values and the printed text come out the same.
 */
package com.lorriro.scribbler.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/** The data files the game reads its settings from (fonts.conf, crosspromo.conf). */
public class DataFileTest {
    private static String print(DataFileSection section) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        section.print(pw, 0, true);
        pw.flush();
        return out.toString();
    }

    private static DataFileSection load(String text) {
        // Only the first section of type "Promo" is used.
        return new DataFile(new ByteArrayInputStream(text.getBytes())).getSectionsByType("Promo").get(0);
    }

    @Test
    public void listsWrittenBackAreReadAgainWithTheirValues() {
        // "b c" holds a space, so the printed list has to keep its quoting for the item to read
        // back whole.
        DataFileSection section = load("Section Promo first\n{\n\tStringList names = (\"a\", \"b c\")\n\tIntList sizes = (3, 4)\n}\n");
        String printed = print(section);

        DataFileSection reloaded = load(printed);
        assertEquals(Arrays.asList("a", "b c"), reloaded.getDataItemByName("names").getData());
        assertEquals(Arrays.asList(3, 4), reloaded.getDataItemByName("sizes").getData());
        assertEquals(printed, print(reloaded));
    }
}

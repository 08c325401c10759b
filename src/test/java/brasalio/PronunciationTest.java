/*
 * Runs Pronunciation.main end to end on files in a temporary folder. Each test compares the
 * dictionary it writes, one word and its phones per line separated by a tab, with fixed expected
 * lines.
 */
package brasalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PronunciationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneDictionaryLinePerWord() throws Exception {
        File in = tmp.newFile("in.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        // The input holds a repeated word and a blank line. The expected file has five lines in
        // code-point order (digits, Latin, then Hangul), so the repeat and the blank yield
        // nothing.
        Files.write(in.toPath(), Arrays.asList("학교", "음악", "아이", "hello", "10km", "학교", " "), StandardCharsets.UTF_8);

        Pronunciation.main(new String[] {in.getPath(), out.getPath(), "src/main/resources/brasalio/config.txt"});

        assertEquals(Arrays.asList(
                "10km\ts i P k i L r o m i t eo",
                "hello\th eo L r o",
                "아이\ta i",
                "음악\teu m a K",
                "학교\th a K gg yo"), Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void ruleLinesWithoutSlashesAreIgnored() throws Exception {
        File dir = tmp.newFolder("brasalio");
        // The resources are copied, so the line appended below changes only the copy, and main is
        // pointed at the copy's config.
        for (File f : new File("src/main/resources/brasalio").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        Files.write(new File(dir, "english.rule").toPath(), Arrays.asList("no slash here"),
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        File in = tmp.newFile("in.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        Files.write(in.toPath(), Arrays.asList("hello", "blorf"), StandardCharsets.UTF_8);

        // The run still succeeds despite the line without slashes; a word with two readings gets a
        // second line tagged (2).
        Pronunciation.main(new String[] {in.getPath(), out.getPath(), new File(dir, "config.txt").getPath()});

        // "blorf" is in no dictionary: the spelling rules read it.
        assertEquals(Arrays.asList("blorf\tb eu L r o p", "blorf(2)\tb eu L r eo p", "hello\th eo L r o"),
                Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void tooFewArgumentsPrintsUsage() throws Exception {
        // System.out is swapped to capture the usage text and restored in finally, so a throwing
        // main does not leave later tests writing into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Pronunciation.main(new String[] {"in.txt"});
        } finally {
            System.setOut(old);
        }
        assertTrue(buf.toString("UTF-8").contains("Usage: Read input.txt output.txt config.txt"));
    }
}

/*
 * Checks the Hangul reader on short inputs: syllables split into phones, sound changes where
 * syllables meet, and ReadComplex splitting mixed text into runs and reading digit strings.
 */
package brasalio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ReadKoreanTest {
    static String read(String s) {
        // Read returns a list of readings; these tests check only the first.
        return ReadKorean.Read(s).get(0);
    }

    @Test
    public void splitsSyllablesIntoInitialMedialFinal() {
        assertEquals("g a P", read("값"));
        assertEquals("d a K", read("닭"));
        assertEquals("ui", read("의"));
        // The spaces, both inner and trailing, leave no mark in the reading.
        assertEquals("e i b i", read("에이 비 "));
    }

    @Test
    public void changesSoundsAtSyllableJoins() {
        assertEquals("eu m a K", read("음악"));          // liaison
        assertEquals("d a L g i", read("닭이"));         // second part of a double final moves
        assertEquals("g u NX m u L", read("국물"));      // nasalisation
        assertEquals("h a K gg yo", read("학교"));       // tensification
        assertEquals("s i L r a", read("신라"));         // n before r
        assertEquals("j o t a", read("좋다"));           // aspiration
        assertEquals("g a ch i", read("같이"));          // palatalisation
    }

    @Test
    public void splitsMixedWordsAndReadsEachPart() {
        assertEquals(Arrays.asList("갤럭시", "s", "10", "km", "_", "%"), ReadComplex.split("갤럭시s10km_%"));
        // A digit string is read as a value, but with a leading zero each digit is read alone.
        assertEquals("이만천", ReadComplex.number("21000"));
        assertEquals("공일공", ReadComplex.number("010"));
        assertEquals(Arrays.asList("s a M ch eu NX"), ReadComplex.Read("3층", 12));
    }
}

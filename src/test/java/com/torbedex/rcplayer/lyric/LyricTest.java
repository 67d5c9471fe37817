/*
 * Writes .lrc text to a temporary file, parses it with Lyric, and checks the sentences it builds.
 * Tag-only and untagged lines drop out, each time tag gives its own sentence, and sentences sort
 * by time. The test also checks which sentence is current at a given millisecond and how long each
 * one lasts.
 */
package com.torbedex.rcplayer.lyric;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Lyric's .lrc rules: several tags on a line, lines out of order, other tags skipped; index and duration. */
public class LyricTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Lyric parse(String lrc) throws Exception {
        // Each test calls parse once, since a second newFile with the same name would fail.
        File f = tmp.newFile("song.lrc");
        Files.write(f.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        return new Lyric(f, new PlayListItem("Song", "/music/song.mp3", 0, true), "music");
    }

    @Test
    public void linesComeInTimeOrderOncePerTag() throws Exception {
        // [ar:] and [ti:] give no sentence, nor does "no tag"; the two-tag line yields sentences
        // at 5500 ms and 80250 ms.
        Lyric lyric = parse("[ar:Someone]\n[ti:Song]\n[00:10.00]second\n[00:05.50][01:20.25]first and again\nno tag\n[00:15.00]third\n");
        StringBuilder lines = new StringBuilder();
        for (Sentence s : lyric.list) lines.append(s.getContent()).append('|');
        // Sorted by time: 5.5 s, 10 s, 15 s, then 80.25 s for the second copy of the two-tag line.
        assertEquals("first and again|second|third|first and again|", lines.toString());
    }

    @Test
    public void indexFollowsTimeAndDuringLastsToTheNextLine() throws Exception {
        Lyric lyric = parse("[00:10.00]b\n[00:05.50]a\n[00:15.00]c\n");
        // Before the first time, -1; at exactly 5500 the first sentence starts, so the bound is
        // inclusive.
        assertEquals(-1, lyric.getNowSentenceIndex(5499));
        assertEquals(0, lyric.getNowSentenceIndex(5500));
        assertEquals(1, lyric.getNowSentenceIndex(14999));
        // Past the last time, the last index stays current.
        assertEquals(2, lyric.getNowSentenceIndex(600000));
        // Each duration is the next start minus this start: 10000 - 5500 = 4500 and 15000 - 10000
        // = 5000.
        assertEquals(4500, lyric.list.get(0).getDuring());
        assertEquals(5000, lyric.list.get(1).getDuring());
    }
}

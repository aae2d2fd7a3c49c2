/*
 * Writes one FlightInfo record to a text file in a temporary folder and reads it back through
 * FileUtil, checking that every field survives the round trip.
 */
package com.lanvaria.normalwifi.util;

import static org.junit.Assert.assertEquals;

import com.lanvaria.normalwifi.bean.FlightInfo;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void flightInfoCsvReadsBack() {
        FlightInfo in = new FlightInfo();
        in.setfSDate("2024-01-02 03:04:05");
        in.setfSite(1);
        in.setfLongitude(113.25);
        in.setfLatitude(-22.5);
        in.setfTime(3);
        in.setfMaxSpeed(4);
        in.setfMaxHeight(5);
        in.setfMaxDistance(6);
        in.setfMaxSatellites(7);
        in.setfTotalTime(8);
        in.setfPhotoNum(9);
        in.setfVideoNum(10);
        // A subfolder under the rule's folder, which JUnit deletes after the test; the test does
        // not create the subfolder itself.
        String dir = tmp.getRoot() + File.separator + "Txt";
        FileUtil.writeTxtData(dir, "flight.txt", in, true);

        List<FlightInfo> out = FileUtil.readTxtData(dir, "flight.txt");
        assertEquals(1, out.size());
        FlightInfo f = out.get(0);
        assertEquals("2024-01-02 03:04:05", f.getfSDate());
        // A delta of 0 means longitude and latitude must come back exactly, the negative sign
        // included.
        assertEquals(113.25, f.getfLongitude(), 0);
        assertEquals(-22.5, f.getfLatitude(), 0);
        // Joins the nine integer fields into one string so a mismatch shows them all at once; the
        // values are all different, so two swapped fields would show.
        assertEquals("1 3 4 5 6 7 8 9 10", f.getfSite() + " " + f.getfTime() + " " + f.getfMaxSpeed() + " "
                + f.getfMaxHeight() + " " + f.getfMaxDistance() + " " + f.getfMaxSatellites() + " "
                + f.getfTotalTime() + " " + f.getfPhotoNum() + " " + f.getfVideoNum());
    }
}

/*
 * Checks Hardware's bit helpers, a port read-back, saving and loading kit properties, the critical
 * area, and the choice of native library by _use_real_kit_. The library check runs main here in a
 * child JVM for each case, each started in its own temp folder.
 */
package trab2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HardwareTest {

    /* started in a fresh JVM by kitChoiceFollowsUseRealKit: loads the kit library as a program does */
    public static void main(String[] args)
    {
        // Touching Hardware loads the class, and the test checks this JVM's exit code.
        Hardware.sleep(0);
    }

    @Test
    public void kitChoiceFollowsUseRealKit(@TempDir Path temp) throws Exception
    {
        // {kitProperties value, library that must load}; null leaves the file out
        String[][] cases={{null,"_simulator"},{"YES","_real_kit"},{"no","_simulator"}};
        Path library=Path.of(System.getProperty("user.dir")+"\\trab2\\Hardware64bit_simulator.dll");
        for (int i=0;i<cases.length;i++) {
            Path run=Files.createDirectory(temp.resolve("run"+i));
            if (cases[i][0]!=null)
                Files.writeString(run.resolve("kitProperties"),"_use_real_kit_="+cases[i][0]);
            // only the expected library is there, so the class loads only when it picks that one
            Files.copy(library,Path.of(run+"\\trab2\\Hardware64bit"+cases[i][1]+".dll"));
            Process java=new ProcessBuilder(Path.of(System.getProperty("java.home"),"bin","java").toString(),
                    "-cp",System.getProperty("java.class.path"),HardwareTest.class.getName())
                    .directory(run.toFile()).redirectErrorStream(true).start();
            // Reading the output before waitFor keeps the child from blocking on a full pipe, and
            // the text becomes the failure message.
            String output=new String(java.getInputStream().readAllBytes());
            assertEquals(0,java.waitFor(),output);
        }
    }

    @Test
    public void portReadsBackWhatWasWritten()
    {
        Hardware.create_do(3);
        Hardware.create_di(3);
        Hardware.s_write_port(3,0x5A);
        assertEquals(0x5A,Hardware.s_read_port(3));
    }

    @Test
    public void setBitValueSetsAndClearsOneBit()
    {
        // 10 is 1010 in binary, so setting bit 0 gives 1011 (11) and clearing bit 1 gives 1000
        // (8).
        assertEquals(11,Hardware.setBitValue(10,0,true));
        assertEquals(8,Hardware.setBitValue(10,1,false));
    }

    @Test
    public void getBitValueTestsOneBit()
    {
        assertTrue(Hardware.getBitValue(10,1));
        assertFalse(Hardware.getBitValue(10,2));
    }

    @Test
    public void settingsAreSavedAndLoadedBack()
    {
        File file=new File("kitProperties");
        Hardware.kitProperties.clear();
        // With no file present, the exists check shows that loading creates one.
        file.delete();
        Hardware.loadKitProperties();
        assertTrue(file.exists());
        Hardware.kitProperties.setProperty("speed","7");
        Hardware.saveKitProperties();
        // Clearing first means the value can only come back from the saved file.
        Hardware.kitProperties.clear();
        Hardware.loadKitProperties();
        assertEquals("7",Hardware.kitProperties.getProperty("speed"));
    }

    @Test
    public void criticalAreaKeepsASecondThreadOutUntilTheFirstLeavesEvenIfInterrupted() throws Exception
    {
        AtomicBoolean entered=new AtomicBoolean();
        Hardware.enter_critical_area();
        Thread other=new Thread(() -> {
            Hardware.enter_critical_area();
            entered.set(true);
            Hardware.exit_critical_area();
        });
        other.start();
        // If the interrupt let the thread in early, the check after the sleep fails, and if it
        // made the thread give up, the last check fails.
        other.interrupt();
        long start=System.nanoTime();
        Hardware.sleep(200);
        // Hardware.sleep must wait the full 200 ms while the other thread stays out.
        assertTrue(System.nanoTime()-start>=200_000_000L);
        assertFalse(entered.get());
        Hardware.exit_critical_area();
        // The bounded join turns a thread that never enters into a failure rather than a hang.
        other.join(5000);
        assertTrue(entered.get());
    }
}

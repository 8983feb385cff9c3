/*
 * Wraps native port I/O for a hardware kit or its simulator, chosen by a properties file. Class
 * initialization loads kitProperties from the working directory, then picks a 32- or 64-bit DLL
 * under a trab2 subfolder and loads it, so the native methods work only after that load succeeds.
 * Port reads and writes go through one shared semaphore, so only one thread calls the native layer
 * at a time. A second semaphore gives callers a separate critical region, and the bit helpers set
 * and test single bits of port values.
 */
package trab2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Semaphore;

public class Hardware {

    /**
     * Single permit shared by s_write_port and s_read_port, so every native port call runs one at
     * a time.
     */
    private static final Semaphore SemKit=new Semaphore(1);  /* MUTEX  */ 
    /**
     * Separate single-permit lock for caller code, independent of the port lock.
     */
    private static final Semaphore _critical_area_=new Semaphore(1);  /* semáforo para região crítica */

    public static native void create_di(int port);
    public static native void create_do(int port);
    private static native void write_port(int port,int value);
    private static native int read_port(int port);


    public static void s_write_port(int port,int value) 
    {
        try { 
            // If the thread is interrupted while waiting here, the write is skipped and only the
            // stack trace is printed.
            SemKit.acquire();
            write_port(port,value);
            SemKit.release();
        } catch (InterruptedException ex) {
           ex.printStackTrace();
        }
    }
    
    public static int s_read_port(int port) 
    {
        // On interruption the method returns this 0 instead of a port value.
        int result=0;
        try { 
            SemKit.acquire();
            result=read_port(port);
            SemKit.release();
        } catch (InterruptedException ex) {
           ex.printStackTrace();
        }
        return result;
    }
    
    public static int setBitValue(int variable,int bit_n,boolean value)
    {
        int result, mask_on, mask_off;
        // Example: bit_n 3 gives mask 0b1000, so setting on 0b0001 yields 0b1001 and clearing on
        // 0b1011 yields 0b0011.
        mask_on=1<<bit_n;
        mask_off=~mask_on;
        if (value) { //  true
            result=variable | mask_on;
        }
        else {
            result=variable & mask_off;
        }
        return result;
    }
    
    public static boolean getBitValue(int variable,int bit)
    {
        int result,mask_on;
        // Java uses only the low five bits of the shift count, so bit 32 tests the same bit as bit
        // 0.
        mask_on=1<<bit;
        result=variable & mask_on;
        if (result !=0 ) //verdadeiro
            return true;
        else
            return false;
    }
    
    public static Properties kitProperties=new Properties();
    
    static {
        // Runs once when the class is loaded, before any native method can be called.
        load_library();
    } 
    
    public static void loadKitProperties() {
        FileInputStream in;
        try {
            in = new FileInputStream("kitProperties");
            kitProperties.load(in);
            in.close();
        } catch (FileNotFoundException ex) {
            // A missing file is created by storing the current, possibly empty, properties, which
            // leaves the simulator selected.
            saveKitProperties();
        } catch (IOException ex) {
            ex.printStackTrace();
        }   
    }
    
    public static void saveKitProperties() {
        FileOutputStream out;
        try {
            out = new FileOutputStream ("kitProperties");
            kitProperties.store(out, "---kit properties---");
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    
    public static void load_library()
    {
        loadKitProperties(); // para saber se vamos simular a placa
        String kit_type=kitProperties.getProperty("_use_real_kit_");
        // Only the value "yes", in any letter case, selects the real kit; any other value or a
        // missing key selects the simulator.
        if (kit_type!=null) {
            if (kit_type.equalsIgnoreCase("yes"))
                kit_type="_real_kit";
            else
                kit_type="_simulator";
        }
        else
            kit_type="_simulator";

        String path = System.getProperty("user.dir");

        // Backslash separators make this path a Windows path.
        path=path+"\\trab2"; 

        boolean found=false;
        // The JVM reports its word size here; "?" is the fallback when the property is absent.
        String bits = System.getProperty("sun.arch.data.model", "?");

        if (bits.equals("64")) {
            path=path+"\\Hardware64bit"+kit_type+".dll";
            found=true;
        }
        else {
            if (bits.equals("32")) {
                path=path+"\\Hardware32bit"+kit_type+".dll";
                found=true;
            }
            else
                System.out.println("Não consegui determinar se e' 32/64 arquitectura...");
        }    
        System.out.println("path::::"+path);
        // With an unknown word size nothing is loaded, and later native calls throw
        // UnsatisfiedLinkError.
        if (found) {
            System.load(path);
        }
        System.out.println("Abrindo a DLL::"+path+"...");
    }
    
    public static void sleep(int time)
    {
        try {
            // An interruption ends the sleep early and is swallowed, so the thread's interrupt
            // status is left cleared.
            Thread.sleep(time);
        } catch (InterruptedException ex) {
        }
    }
    
    /**
     * Callers must pair this with exit_critical_area. An interruption does not end the wait for the permit.
     */
    public static void enter_critical_area()
    {
        try {
            _critical_area_.acquire();
        } catch (InterruptedException e) {
               e.printStackTrace();
               _critical_area_.acquireUninterruptibly();
        }

    }
    
    public static void exit_critical_area()
    {
        // A release without a matching enter raises the permit count above one, which lets two
        // callers in at once.
        _critical_area_.release();
    }
}

/*
 * Writes a value with bit 3 set to port 0 and reads it back, saves the read value as last_value in
 * the kit properties, then has two threads take turns in Hardware's critical area.
 */
import trab2.Hardware;

/* A program driving the kit through trab2.Hardware; it runs in the kit's run folder (README.md). */
public class Example {

    public static void main(String[] args) throws InterruptedException
    {
        Hardware.create_do(0);
        Hardware.create_di(1);
        // Setting bit 3 of 0 gives 8, by the rule HardwareTest checks.
        int value=Hardware.setBitValue(0,3,true);
        Hardware.s_write_port(0,value);
        int read=Hardware.s_read_port(0);
        System.out.println("wrote "+value+" to port 0, read back "+read);
        System.out.println("bit 3 of "+read+" is "+Hardware.getBitValue(read,3));

        Hardware.kitProperties.setProperty("last_value",String.valueOf(read));
        Hardware.saveKitProperties();
        System.out.println("saved last_value="+Hardware.kitProperties.getProperty("last_value"));

        Runnable turns=() -> {
            for (int i=1;i<=2;i++) {
                Hardware.enter_critical_area();
                System.out.println(Thread.currentThread().getName()+" in the critical area, turn "+i);
                Hardware.sleep(100);
                Hardware.exit_critical_area();
                // Pausing outside the area gives the other thread a chance to enter between turns.
                Hardware.sleep(50);
            }
        };
        Thread a=new Thread(turns,"thread A"), b=new Thread(turns,"thread B");
        a.start();
        b.start();
        a.join();
        b.join();
    }
}

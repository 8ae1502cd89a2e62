import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

/**
 * Runs a program's main from the working directory and returns what it printed.
 */
class Printed
{
	static String by(Consumer<String[]> main)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush on, so every println reaches the buffer.
		System.setOut(new PrintStream(printed, true));
		try
		{
			main.accept(new String[0]);
		} finally
		{
			// Restoring in finally keeps System.out from staying captured when main throws.
			System.setOut(out);
		}
		return printed.toString();
	}
}

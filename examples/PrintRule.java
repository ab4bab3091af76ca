import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import cn.com.xy.sms.sdk.Iservice.ParseEmail05001020;

/**
 * Prints the email recognition rule 05001020 as UTF-8, whatever the locale.
 * Run after a build: java -cp target/classes examples/PrintRule.java
 */
public class PrintRule {
	public static void main(String[] args) throws UnsupportedEncodingException {
		// Wrapping System.out in UTF-8 keeps the Chinese rule text intact on any platform
		// encoding; autoflush pushes it out.
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		out.println(ParseEmail05001020.getRecerJson());
	}
}

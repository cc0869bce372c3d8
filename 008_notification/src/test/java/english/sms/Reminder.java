package english.sms;

import com.jaltatia.sce.runtime.SMS;

/** An application SMS as the designer would generate it. */
public class Reminder extends SMS {
	public Reminder() {
		addText("Hello ");
		// With name = Ann the message is "Hello Ann".
		addVariable("name");
	}
}

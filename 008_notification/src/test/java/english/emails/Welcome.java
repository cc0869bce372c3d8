package english.emails;

import com.jaltatia.sce.runtime.Email;

/** An application e-mail as the designer would generate it. */
public class Welcome extends Email {
	public Welcome() {
		addText("Dear ");
		addVariable("name");
		addText(", welcome.");
		// An external attachment is sent by its URL, unchanged.
		addAttachment(AttachmentType.EXTERNAL, "http://127.0.0.1/terms.pdf");
	}
}

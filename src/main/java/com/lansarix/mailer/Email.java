/*
 * Holds the parts of one outgoing mail message, filled in through setters: a sender, any number of
 * recipients each tagged with a recipient type, a subject and a plain body text.
 */
package com.lansarix.mailer;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * An e-mail message: sender, recipients, subject and text.
 */
public class Email {

    private InternetAddress from;
    private final List<InternetAddress> recipients = new ArrayList<>();
    /**
     * Parallel to recipients: the type at index i belongs to the address at index i, which holds
     * because addRecipient always appends to both lists together.
     */
    private final List<Message.RecipientType> recipientTypes = new ArrayList<>();
    private String subject;
    private String text;

    public void setFromAddress(String name, String address) throws Exception {
        // InternetAddress takes the address first and the personal name second, so the arguments
        // are swapped from this method's order.
        from = new InternetAddress(address, name);
    }

    public void addRecipient(String name, String address, Message.RecipientType type) throws Exception {
        recipients.add(new InternetAddress(address, name));
        recipientTypes.add(type);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

/*
 * Stand-in for the maker's com.ez.mu ExternalizeMessages: looks a message up in the resource bundle named after a
 * class and formats it with its arguments. Not the maker's code.
 */
package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the message classes: messages live in a bundle named after the class that asks for them.
 */
public abstract class ExternalizeMessages {

	/**
	 * Loads a resource bundle, so that it is found by the class loader of the plug-in that holds it.
	 */
	public abstract static class ResourceBundleBuilder {

		/**
		 * @param baseName the bundle's base name
		 * @return the bundle
		 */
		public abstract ResourceBundle getBundle(String baseName);
	}

	protected ExternalizeMessages() {
	}

	/**
	 * Returns the message <code>messageId</code> of the bundle named after <code>messagesClass</code>, formatted with
	 * <code>messagesArguments</code> when there are some, or <code>!messageId!</code> when the bundle lacks it.
	 */
	public static String getString(Class<?> messagesClass, String messageId, Object[] messagesArguments,
			ResourceBundleBuilder builder) {
		try {
			String message = builder.getBundle(messagesClass.getName()).getString(messageId);
			return messagesArguments == null ? message : MessageFormat.format(message, messagesArguments);
		} catch (MissingResourceException e) {
			return '!' + messageId + '!';
		}
	}
}

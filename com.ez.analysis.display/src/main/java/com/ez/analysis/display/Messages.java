package com.ez.analysis.display;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

/**
 * Provides different NLS messages. 
 */
public class Messages extends ExternalizeMessages {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	/**
	 * The one-argument getBundle uses the default locale and the class loader of this class, so
	 * bundle files must be visible to this plug-in.
	 */
	static ResourceBundleBuilder builder = new ResourceBundleBuilder() {
		@Override
		public ResourceBundle getBundle(String baseName) {
			return ResourceBundle.getBundle(baseName);
		}

	};

	/**
	 * Hidden constructor
	 */
	private Messages() {
	}

	/**
	 * Returns the message found into the resource bundle file associated with the messageId parameter. The file must have the same name
	 * as the messagesClass parameter. The message can be parameterized.
	 * 
	 * @param messagesClass - the file that stores the message
	 * @param messageId - the message id
	 * @return - the message
	 */
	public static String getString(Class<?> messagesClass, String messageId) {
		// Same lookup as the three-argument overload, but with null arguments.
		return ExternalizeMessages.getString(messagesClass, messageId, null, builder);
	}

	/**
	 * Returns the message found into the resource bundle file associated with the messageId parameter. The message can be
	 * parameterized/formatted using the messagesArguments parameters.
	 * 
	 * @param messagesClass - the file that stores the message
	 * @param messageId - the message id
	 * @param messagesArguments - the message arguments
	 * @return - the message
	 */
	public static String getString(Class<?> messagesClass, String messageId, Object[] messagesArguments) {
		// Both overloads share one builder, so changing how bundles are located affects every
		// message.
		return ExternalizeMessages.getString(messagesClass, messageId, messagesArguments, builder);
	}
}

/*
 * Decodes an incoming SAML request into a namespace-aware DOM and reads values from it, loads key
 * files into JCA keys, and writes an OpenSAML EntityDescriptor to a file inside the web
 * application. Both request readers go through the private parse, which base64-decodes the text
 * and, for a GET, inflates it before parsing. The class holds no state and cannot be instantiated.
 */
package com.cylalor.authenticationmanager.utility.idp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.opensaml.Configuration;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads SAML requests as the identity provider receives them, loads its DSA keys and writes its
 * metadata.
 */
public final class Util {

	/**
	 * Resolved against the web application's root through ServletContext.getRealPath.
	 */
	private static final String METADATA_FILE = "/WEB-INF/metadata.xml";

	private Util() {
	}

	/**
	 * Returns the text of the first element of that local name in the request, or null when there
	 * is no request or no such element. A GET request came by the HTTP-Redirect binding (base64 of
	 * raw DEFLATE), any other by HTTP-POST (base64).
	 */
	public static String extractParamFromSAMLString(String samlRequest, String elementName,
			String httpMethod) throws DataFormatException, IOException {
		if (samlRequest == null) {
			return null;
		}
		// The "*" namespace matches the element in any namespace, so "Issuer" finds saml:Issuer;
		// only the first match is read, and its text is trimmed.
		NodeList elements = parse(samlRequest, httpMethod).getElementsByTagNameNS("*", elementName);
		return elements.getLength() == 0 ? null : elements.item(0).getTextContent().trim();
	}

	public static String extractAssertionConsumerServiceURL(String samlRequest, String httpMethod)
			throws DataFormatException, IOException, DecoderException {
		// Unlike extractParamFromSAMLString, text that is not base64 is refused here with a
		// DecoderException before any decoding.
		if (!Base64.isBase64(samlRequest)) {
			throw new DecoderException("The SAMLRequest is not base64");
		}
		// The attribute is read from the root element; when it is absent, DOM's getAttribute gives
		// an empty string rather than null.
		return parse(samlRequest, httpMethod).getDocumentElement().getAttribute("AssertionConsumerServiceURL");
	}

	private static Document parse(String samlRequest, String httpMethod) throws DataFormatException, IOException {
		byte[] xml = Base64.decodeBase64(samlRequest);
		// The HTTP-Redirect binding deflates the message before base64 and POST does not; any
		// method name other than GET, in any letter case, is treated as POST.
		if ("GET".equalsIgnoreCase(httpMethod)) {
			xml = inflate(xml);
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// With DOCTYPE declarations disallowed, a request carrying one fails to parse and is
			// reported as the IOException below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("The SAMLRequest is not a SAML message", e);
		}
	}

	private static byte[] inflate(byte[] deflated) throws DataFormatException {
		// true selects raw DEFLATE with no zlib header or checksum, which is how the Redirect
		// binding encodes the message.
		Inflater inflater = new Inflater(true);
		inflater.setInput(deflated);
		ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int length = inflater.inflate(buffer);
			// A zero-length read while the inflater still wants input means the data ended before
			// the stream did; without this check the loop would spin forever.
			if (length == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new DataFormatException("The SAMLRequest is cut short");
			}
			inflated.write(buffer, 0, length);
		}
		inflater.end();
		return inflated.toByteArray();
	}

	public static PublicKey getPublicKey(String path, String algorithm) throws IOException,
			GeneralSecurityException {
		// The file must hold the DER bytes of an X.509 SubjectPublicKeyInfo, not PEM text; the
		// private key below likewise needs DER-encoded PKCS#8.
		return KeyFactory.getInstance(algorithm).generatePublic(
				new X509EncodedKeySpec(Files.readAllBytes(Paths.get(path))));
	}

	public static PrivateKey getPrivateKey(String path, String algorithm) throws IOException,
			GeneralSecurityException {
		return KeyFactory.getInstance(algorithm).generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(path))));
	}

	/**
	 * Writes the metadata into the web application and returns the file's path.
	 */
	public static String outputToFile(EntityDescriptor entityDescriptor, ServletContext servletContext)
			throws MarshallingException, IOException {
		// Marshalling builds the DOM element that XMLHelper then serialises as UTF-8, replacing
		// any earlier content of the file.
		Element element = Configuration.getMarshallerFactory().getMarshaller(entityDescriptor)
				.marshall(entityDescriptor);
		File file = new File(servletContext.getRealPath(METADATA_FILE));
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), "UTF-8")) {
			XMLHelper.writeNode(element, writer);
		}
		return file.getPath();
	}
}

/*
 * Builds and signs SAML 2.0 responses for this identity provider, and produces its metadata.
 * generateResponse takes the assertion consumer URL from the incoming request and loads DSA keys
 * and a certificate from paths inside the web application. It then creates the response and signs
 * it, and the two private steps hand the response to each other through the responseSaml field.
 * Because that field holds state between steps and is shared across requests, generateResponse is
 * synchronized. generateMetadataFile works out the web-app root from the request URL and passes
 * the work to MetaDataGenerator and Util.
 */
package com.cylalor.authenticationmanager.utility.idp.saml;

import com.cylalor.authenticationmanager.utility.idp.Util;

import java.io.IOException;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.zip.DataFormatException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.DecoderException;
import org.opensaml.Configuration;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.impl.ResponseMarshaller;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.w3c.dom.Element;

@Component
public class SamlUtil {

	/**
	 * These paths are resolved with getRealPath, so even the defaults point inside the deployed
	 * web application.
	 */
	@Value("${publicKeyFilePath:/keys/pinsafe/ssl/dsapubkey.der}")
	private String publicKeyFilePathProp;
	@Value("${privateKeyFilePath:/keys/pinsafe/ssl/dsaprivkey.der}")
	private String privateKeyFilePathProp;
	@Value("${certificateFilePath:/keys/pinsafe/ssl/dsacert.pem}")
	private String certificateFilePathProp;
	@Value("${certificateIssuer:SAML_SP}")
	private String certificateIssuerProp;

	/**
	 * createSwivelSAMLResponse sets this field, and signSwivelSAMLResponse replaces it with the
	 * signed form. It is only consistent while one caller holds the lock.
	 */
	private Response responseSaml;
	
	public synchronized void generateResponse(ModelMap model, String SAMLRequest, String relayState, String username,
			HttpServletResponse response, String extractedIssuerFromRequest, ServletContext servletContext,
			String federatedID, String typeRequest) throws DataFormatException, IOException {

		// A null SAMLRequest leaves both the model and the response untouched.
		if (SAMLRequest != null) {
			String extractedRecipientURL = null;
			try {
				extractedRecipientURL = Util.extractAssertionConsumerServiceURL(SAMLRequest, typeRequest);
			} catch (DecoderException e) {
				// A decoding failure is rethrown as IOException, to fit the exceptions the method
				// declares.
				throw new IOException(e);
			}

			try {
				final String publicKeyFilePath = servletContext.getRealPath(publicKeyFilePathProp);
				final String privateKeyFilePath = servletContext.getRealPath(privateKeyFilePathProp);
				final String certificateFilePath = servletContext.getRealPath(certificateFilePathProp);

				DSAPublicKey publicKey = (DSAPublicKey) Util.getPublicKey(publicKeyFilePath, "DSA");
				DSAPrivateKey privateKey = (DSAPrivateKey) Util.getPrivateKey(privateKeyFilePath, "DSA");

				// Create response
				createSwivelSAMLResponse(extractedRecipientURL, username, extractedIssuerFromRequest, federatedID);

				// This must come after creation, because signing reads the response just stored in
				// responseSaml. The unsigned XML string returned by the creation step is not used.
				String samlResponseString = signSwivelSAMLResponse(publicKey, privateKey, certificateFilePath);

				// Base64 of the signed XML, taken in the platform default charset. The view sends
				// it on to recipientURL together with RelayState.
				model.addAttribute("samlResponse", Base64.encodeBytes(samlResponseString.getBytes()));

				if (relayState != null) {
					model.addAttribute("RelayState", relayState);
				}

				model.addAttribute("recipientURL", extractedRecipientURL);
				model.addAttribute("error", "Success.");

			} catch (Exception e) {
				e.printStackTrace();
				model.addAttribute("error", e.getMessage());
			}

			// The content type is set whether or not signing succeeded.
			response.setContentType("text/html;charset=utf-8");

		}
	}

	private String createSwivelSAMLResponse(String acsURL, String username, String issuer, String federatedID) throws ConfigurationException, MarshallingException {

		responseSaml = new ResponseGenerator().createSAMLResponse(federatedID, acsURL, issuer, certificateIssuerProp);

		Element element = new ResponseMarshaller().marshall(responseSaml);
		return XMLHelper.prettyPrintXML(element);
	}

	private String signSwivelSAMLResponse(DSAPublicKey publicKey, DSAPrivateKey privateKey, String certificateFilePath)
			throws Exception {

		responseSaml = new ResponseGenerator().signResponse(responseSaml, publicKey, privateKey, certificateFilePath);

		Element element = Configuration.getMarshallerFactory().getMarshaller(responseSaml).marshall(responseSaml);
		return XMLHelper.nodeToString(element);
	}

	public String generateMetadataFile(HttpServletRequest request, ServletContext servletContext) throws Exception {

		String servletURL = request.getRequestURL().toString();
		String webAppRoot = servletURL.substring(0, servletURL.lastIndexOf("/"));

		MetaDataGenerator metaDataGenerator = new MetaDataGenerator();
		EntityDescriptor metadata = metaDataGenerator.createMetaData(webAppRoot,
				servletContext.getRealPath(certificateFilePathProp), certificateIssuerProp);
		// If the built metadata breaks the schema, this throws before anything is written out.
		metaDataGenerator.validateMetaData(metadata);

		return Util.outputToFile(metadata, servletContext);
	}

}

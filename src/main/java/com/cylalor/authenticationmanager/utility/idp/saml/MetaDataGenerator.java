/*
 * Builds SAML 2.0 identity-provider metadata: an EntityDescriptor holding one IDPSSODescriptor.
 * That descriptor advertises a signing certificate read from a file, the email-address NameID
 * format, HTTP-POST single sign-on and single logout endpoints under a given web-app root, and an
 * error URL. createMetaData bootstraps OpenSAML before it builds anything. validateMetaData looks
 * up its validator suite in the global configuration that bootstrapping loads, so it should run
 * after createMetaData.
 */
package com.cylalor.authenticationmanager.utility.idp.saml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.NameIDFormat;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.saml2.metadata.impl.EntityDescriptorBuilder;
import org.opensaml.saml2.metadata.impl.IDPSSODescriptorBuilder;
import org.opensaml.saml2.metadata.impl.KeyDescriptorBuilder;
import org.opensaml.saml2.metadata.impl.NameIDFormatBuilder;
import org.opensaml.saml2.metadata.impl.SingleLogoutServiceBuilder;
import org.opensaml.saml2.metadata.impl.SingleSignOnServiceBuilder;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.impl.KeyInfoBuilder;
import org.opensaml.xml.validation.ValidationException;
import org.opensaml.xml.validation.ValidatorSuite;

public class MetaDataGenerator {

	public void validateMetaData(EntityDescriptor entityDescriptor) throws ValidationException {

		ValidatorSuite validatorSuite = Configuration.getValidatorSuite("saml2-metadata-schema-validator");
		// If the descriptor breaks the SAML metadata schema, for example by missing a required
		// element, this throws ValidationException.
		validatorSuite.validate(entityDescriptor);

	}

	public EntityDescriptor createMetaData(String webAppRoot, String certificateLocation, String entityID) throws Exception {

		// Loads OpenSAML's builders, marshallers and validators into the global Configuration. The
		// builders below depend on it.
		DefaultBootstrap.bootstrap();

		KeyInfoBuilder keyInfoBuilder = new KeyInfoBuilder();
		KeyInfo keyInfo = keyInfoBuilder.buildObject();
		// Embeds the certificate in the KeyInfo so relying parties can check this provider's
		// signatures. An unreadable or invalid file makes the whole call fail.
		KeyInfoHelper.addCertificate(keyInfo, getCertificate(certificateLocation));

		KeyDescriptorBuilder keyDescriptorBuilder = new KeyDescriptorBuilder();
		KeyDescriptor keyDescriptor = keyDescriptorBuilder.buildObject();
		// Declares the key for signing only, not for encryption.
		keyDescriptor.setUse(UsageType.SIGNING);
		keyDescriptor.setKeyInfo(keyInfo);

		NameIDFormatBuilder nameIdFormatBuilder = new NameIDFormatBuilder();
		NameIDFormat nameIdFormat = nameIdFormatBuilder.buildObject();
		// Tells service providers that subjects are identified by email address.
		nameIdFormat.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");

		SingleSignOnServiceBuilder singleSignOnServiceBuilder = new SingleSignOnServiceBuilder();
		SingleSignOnService singleSignOnService = singleSignOnServiceBuilder.buildObject();
		singleSignOnService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		singleSignOnService.setLocation(webAppRoot + "/saml20endpoint");

		SingleLogoutServiceBuilder singleLogoutServiceBuilder = new SingleLogoutServiceBuilder();
		SingleLogoutService singleLogoutService = singleLogoutServiceBuilder.buildObject();
		singleLogoutService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		singleLogoutService.setLocation(webAppRoot + "/singlelogout");

		IDPSSODescriptorBuilder iDPSSODescriptorBuilder = new IDPSSODescriptorBuilder();
		IDPSSODescriptor iDPSSODescriptor = iDPSSODescriptorBuilder.buildObject();
		iDPSSODescriptor.addSupportedProtocol("urn:oasis:names:tc:SAML:2.0:protocol");

		iDPSSODescriptor.getKeyDescriptors().add(keyDescriptor);
		// Service providers do not need to sign their authentication requests to this provider.
		iDPSSODescriptor.setWantAuthnRequestsSigned(false);
		// The metadata expires one year after it is generated, so it must be regenerated and
		// handed out again before then.
		iDPSSODescriptor.setValidUntil(new DateTime().plusYears(1));
		iDPSSODescriptor.getNameIDFormats().add(nameIdFormat);
		iDPSSODescriptor.getSingleSignOnServices().add(singleSignOnService);
		iDPSSODescriptor.getSingleLogoutServices().add(singleLogoutService);
		iDPSSODescriptor.setErrorURL(webAppRoot + "/errorsaml");

		EntityDescriptorBuilder entityDescriptorBuilder = new EntityDescriptorBuilder();
		EntityDescriptor entityDescriptor = entityDescriptorBuilder.buildObject();
		// entityID is the name service providers use for this identity provider; SamlUtil passes
		// in its certificateIssuer property.
		entityDescriptor.setEntityID(entityID);
		entityDescriptor.getRoleDescriptors().add(iDPSSODescriptor);

		return entityDescriptor;
	}

	/**
	 * Parses one X.509 certificate, DER or PEM encoded, from the file. The finally block closes
	 * the stream even when parsing fails.
	 */
	private X509Certificate getCertificate(String location) throws Exception {
		InputStream inStream = new FileInputStream(location);
		X509Certificate cert;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(inStream);
		} finally {
			inStream.close();
		}

		return cert;
	}

}

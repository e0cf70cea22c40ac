/*
 * Assembles an OpenSAML Response one object at a time: a NameID and a bearer confirmation form the
 * Subject, an audience restriction forms the Conditions, and an authentication statement completes
 * a single Assertion, which is placed in a successful Response. signResponse then attaches a DSA
 * signature and marshals the response to DOM so that it can be signed. createSAMLResponse must run
 * first, because marshalling needs what its bootstrap registers.
 */
package com.cylalor.authenticationmanager.utility.idp.saml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.NameIDType;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml2.core.impl.AudienceBuilder;
import org.opensaml.saml2.core.impl.AudienceRestrictionBuilder;
import org.opensaml.saml2.core.impl.AuthnContextBuilder;
import org.opensaml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml2.core.impl.AuthnStatementBuilder;
import org.opensaml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml2.core.impl.StatusCodeBuilder;
import org.opensaml.saml2.core.impl.SubjectBuilder;
import org.opensaml.saml2.core.impl.SubjectConfirmationBuilder;
import org.opensaml.saml2.core.impl.SubjectConfirmationDataBuilder;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.impl.KeyInfoBuilder;
import org.opensaml.xml.signature.impl.SignatureBuilder;

/**
 * Builds and signs the SAML 2.0 Response that the identity provider posts back to a service
 * provider.
 */
public class ResponseGenerator {

	/**
	 * Both expiry times are the issue instant plus this many minutes: a response built at 10:00:00
	 * is valid until just before 10:05:00.
	 */
	private static final int VALIDITY_MINUTES = 5;

	/**
	 * One assertion about federatedID (an email NameID with a bearer confirmation for acsURL),
	 * for the audience issuer (the service provider's URN), issued under certificateIssuer.
	 */
	public Response createSAMLResponse(String federatedID, String acsURL, String issuer,
			String certificateIssuer) throws ConfigurationException {
		// Registers OpenSAML's builders, marshallers and security defaults, which the builders
		// below and the marshalling in signResponse rely on; it runs on every call.
		DefaultBootstrap.bootstrap();
		// Every timestamp shares this one instant, so NotBefore, IssueInstant and AuthnInstant are
		// equal and both expiries fall exactly five minutes later.
		DateTime now = new DateTime();

		NameID nameID = new NameIDBuilder().buildObject();
		nameID.setFormat(NameIDType.EMAIL);
		nameID.setValue(federatedID);

		SubjectConfirmationData confirmationData = new SubjectConfirmationDataBuilder().buildObject();
		// The recipient and the response's Destination are both the assertion consumer URL, which
		// the service provider compares with the address the response arrives at.
		confirmationData.setRecipient(acsURL);
		confirmationData.setNotOnOrAfter(now.plusMinutes(VALIDITY_MINUTES));
		SubjectConfirmation confirmation = new SubjectConfirmationBuilder().buildObject();
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(confirmationData);

		Subject subject = new SubjectBuilder().buildObject();
		subject.setNameID(nameID);
		subject.getSubjectConfirmations().add(confirmation);

		Audience audience = new AudienceBuilder().buildObject();
		// Only the service provider named here is meant to accept the assertion.
		audience.setAudienceURI(issuer);
		AudienceRestriction audienceRestriction = new AudienceRestrictionBuilder().buildObject();
		audienceRestriction.getAudiences().add(audience);
		Conditions conditions = new ConditionsBuilder().buildObject();
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(now.plusMinutes(VALIDITY_MINUTES));
		conditions.getAudienceRestrictions().add(audienceRestriction);

		AuthnContextClassRef classRef = new AuthnContextClassRefBuilder().buildObject();
		// PPT_AUTHN_CTX is the PasswordProtectedTransport class: the statement says the user
		// signed on with a password over a protected channel.
		classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
		AuthnContext authnContext = new AuthnContextBuilder().buildObject();
		authnContext.setAuthnContextClassRef(classRef);
		AuthnStatement authnStatement = new AuthnStatementBuilder().buildObject();
		authnStatement.setAuthnInstant(now);
		authnStatement.setAuthnContext(authnContext);

		Assertion assertion = new AssertionBuilder().buildObject();
		assertion.setID(newID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		// The response and the assertion each get a fresh ID and their own Issuer object, because
		// an OpenSAML object can have only one parent and sharing one Issuer between them would
		// fail.
		assertion.setIssuer(buildIssuer(certificateIssuer));
		assertion.setSubject(subject);
		assertion.setConditions(conditions);
		assertion.getAuthnStatements().add(authnStatement);

		StatusCode statusCode = new StatusCodeBuilder().buildObject();
		// The status is always Success; this class builds no failure response.
		statusCode.setValue(StatusCode.SUCCESS_URI);
		Status status = new StatusBuilder().buildObject();
		status.setStatusCode(statusCode);

		Response response = new ResponseBuilder().buildObject();
		response.setID(newID());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setDestination(acsURL);
		response.setIssuer(buildIssuer(certificateIssuer));
		response.setStatus(status);
		response.getAssertions().add(assertion);
		return response;
	}

	/** A SAML ID must not start with a digit. */
	private String newID() {
		// A UUID may begin with a digit, so the underscore keeps the ID a valid NCName: "_"
		// followed by 36 characters.
		return "_" + UUID.randomUUID();
	}

	private Issuer buildIssuer(String value) {
		Issuer issuer = new IssuerBuilder().buildObject();
		issuer.setValue(value);
		return issuer;
	}

	/**
	 * Signs the response with the DSA key pair and puts the certificate in the signature's KeyInfo.
	 */
	public Response signResponse(Response response, DSAPublicKey publicKey, DSAPrivateKey privateKey,
			String certificateFilePath) throws Exception {
		X509Certificate certificate;
		// CertificateFactory reads either DER or PEM-encoded certificates, and the stream is
		// closed once parsing is done.
		try (InputStream in = new FileInputStream(certificateFilePath)) {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(certificate);
		credential.setPublicKey(publicKey);
		credential.setPrivateKey(privateKey);

		KeyInfo keyInfo = new KeyInfoBuilder().buildObject();
		// Putting the certificate in KeyInfo lets the receiver find the verifying key inside the
		// signature itself.
		KeyInfoHelper.addCertificate(keyInfo, certificate);

		Signature signature = new SignatureBuilder().buildObject();
		signature.setSigningCredential(credential);
		// Uses DSA with SHA-1 and exclusive canonicalisation without comments.
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_DSA);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		signature.setKeyInfo(keyInfo);
		// The signature must be attached before marshalling so that a Signature element exists in
		// the DOM to be filled in; it covers the whole Response, including the assertion inside
		// it.
		response.setSignature(signature);

		// Signer.signObject works on the marshalled DOM, so this step must come first; any change
		// made to the response afterwards is not covered by the signature.
		Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
		Signer.signObject(signature);
		return response;
	}
}

<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Signing in</title></head>
<body onload="document.forms[0].submit()">
<%@ include file="signOnHeader.jspf" %>
<form method="post" action="${fn:escapeXml(recipientURL)}">
    <input type="hidden" name="SAMLResponse" value="${fn:escapeXml(samlResponse)}">
    <c:if test="${not empty RelayState}"><input type="hidden" name="RelayState" value="${fn:escapeXml(RelayState)}"></c:if>
    <noscript><button type="submit">Continue</button></noscript>
</form>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>Password and image code</h1>
<form method="post" action="<c:url value='/authlogin/${typeAuthentication}'/>">
    <%@ include file="authenticationFields.jspf" %>
    <div><img src="${fn:escapeXml(imagesrc)}" alt="Turing image"></div>
    <div><label for="password">Password</label><input id="password" name="password" type="password"></div>
    <div><label for="otc">Code from the image</label><input id="otc" name="otc" type="password"></div>
    <div><button type="submit">Sign in</button>
        <button type="submit" formaction="<c:url value='/refreshImageTuring'/>">New image</button></div>
</form>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>Password and token code</h1>
<form method="post" action="<c:url value='/authlogin/${typeAuthentication}'/>">
    <%@ include file="authenticationFields.jspf" %>
    <div><label for="password">Password</label><input id="password" name="password" type="password"></div>
    <div><label for="otc">Token code</label><input id="otc" name="otc" type="password"></div>
    <div><button type="submit">Sign in</button></div>
</form>
</body>
</html>

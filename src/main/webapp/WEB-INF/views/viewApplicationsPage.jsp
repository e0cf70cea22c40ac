<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Applications</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Applications</h1>
<table>
    <tr><th>Name</th><th>URN</th><th>Points required</th><th></th></tr>
    <c:forEach items="${applications}" var="application">
        <tr>
            <td><c:out value="${application.name}"/></td>
            <td><c:out value="${application.urn}"/></td>
            <td>${application.points}</td>
            <td><a href="<c:url value='/applications/edit/${application.id}'/>">Edit</a>
                <form class="inline" method="post" action="<c:url value='/applications/delete/${application.id}'/>"><button type="submit">Delete</button></form></td>
        </tr>
    </c:forEach>
</table>
<a href="<c:url value='/applications/add'/>">Add an application</a>
</body>
</html>

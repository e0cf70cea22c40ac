<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Rules</title></head>
<body>
<%@ include file="header.jspf" %>
<h1><c:out value="${ruleType}"/> rules</h1>
<table>
    <tr><th>Description</th><th>Score when valid</th><th>Parameters</th><th></th></tr>
    <c:forEach items="${rules}" var="rule">
        <tr>
            <td><c:out value="${rule.description}"/></td>
            <td>${rule.scoreWhenValid}</td>
            <td><c:forEach items="${rule.parameters}" var="parameter">
                <c:out value="${parameter.name}"/>: <c:out value="${parameter.value}"/><br>
            </c:forEach></td>
            <td><a href="<c:url value='/rule/${typeId}/edit/${rule.id}'/>">Edit</a>
                <form class="inline" method="post" action="<c:url value='/rule/${typeId}/delete/${rule.id}'/>"><button type="submit">Delete</button></form></td>
        </tr>
    </c:forEach>
</table>
<a href="<c:url value='/rule/${typeId}/add'/>">Add a rule</a>
</body>
</html>

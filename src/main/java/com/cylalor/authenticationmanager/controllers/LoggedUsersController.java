/*
 * Serves a GET page that lists the logged-in users: it puts the injected LoggedUserList's current
 * list into the model under loggeduserList and renders the viewloggedusers view.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.loggedusers.LoggedUserList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LoggedUsersController {
	protected static Logger logger = LoggerFactory
			.getLogger(LoggedUsersController.class);

	@Autowired
	LoggedUserList loggedUserList;

	@RequestMapping(value = "/viewUsers", method = RequestMethod.GET)
	public String viewUsers(ModelMap model) {
		logger.debug("Received request to show all logged users");
		// The view must read the list under this exact key, loggeduserList, casing included.
		model.addAttribute("loggeduserList", loggedUserList.getList());
		return "viewloggedusers";
	}
}

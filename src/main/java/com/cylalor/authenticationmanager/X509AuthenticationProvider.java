/*
 * UserDetailsService used for certificate logons. It returns a user for any username without
 * looking anything up, so UsernameNotFoundException is never thrown. Each returned user is enabled
 * and unlocked, holds the fixed password constant and has the single ROLE_X509 authority.
 */
package com.cylalor.authenticationmanager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("X509AuthenticationProvider")
public class X509AuthenticationProvider implements UserDetailsService {

    public static final String ROLE_CERTIFICATE = "ROLE_X509";

    public static final String ROLE_USER = "ROLE_USER";

    /**
     * Fixed password placed in every returned user; no submitted value is compared against it
     * here.
     */
    public static final String PASSWORD = "dummypassword";

    @Override
    public UserDetails loadUserByUsername(String username)
            throws UsernameNotFoundException {

        List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
        // Every loaded user gets only this authority, whatever the username.
        grantedAuthorities.add(new SimpleGrantedAuthority(ROLE_CERTIFICATE));

        // The four true flags are enabled, account non-expired, credentials non-expired and
        // account non-locked, in that order.
        return new User(username, PASSWORD, true, true, true, true,
                grantedAuthorities);

    }
}

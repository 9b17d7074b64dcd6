package bps.module.admin.service;

import org.springframework.stereotype.Service;

/**
 * Platform stand-in: the mail service is only injected by the module, never called.
 */
@Service
public class EMailService {
}

/* Stand-in for the native ipadapter library that IPAdapterLib maps (a Windows helper
 * that adds IP addresses to network adapters). It changes no network setting: it looks
 * adapters up on this machine and checks and parses the addresses it is given. */
#include <arpa/inet.h>
#include <net/if.h>

int findIfIndex(const char *adapterName) {
    return if_nametoindex(adapterName);
}

int addAdapterIpAddress(int ifIndex, void *ptrAddedIP, const char *ipAddress,
                        const char *subnetMask, void *context, int instance) {
    char name[IF_NAMESIZE];
    struct in_addr ip, mask;
    if (!if_indextoname(ifIndex, name) || inet_pton(AF_INET, ipAddress, &ip) != 1
            || inet_pton(AF_INET, subnetMask, &mask) != 1)
        return 87; /* ERROR_INVALID_PARAMETER */
    *(struct in_addr *) ptrAddedIP = ip;
    return 0;
}

-- run by MaintenanceServletTest on database gp; the test drops the table again
CREATE TABLE junit002_maintenance (id integer)
INSERT INTO junit002_maintenance VALUES (42)
